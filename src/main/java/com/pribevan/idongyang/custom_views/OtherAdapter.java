/*
 * Grid adapter over a Catagorylist list that draws one title cell per entry, with three display
 * states. With isUser set, the first two cells are disabled. With isVisible false, the last cell
 * is blanked, selected and enabled. The cell at remove_position, where -1 marks none, is blanked.
 * Removal takes two steps: setRemove marks and blanks a cell, then remove deletes the entry at
 * that mark and clears it.
 */
package com.pribevan.idongyang.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.result.model.Catagorylist;

import java.util.List;

/**
 * 更多频道gridview的adapter
 */
public class OtherAdapter extends BaseAdapter {
    //是否可见
    boolean isVisible = true;
    //要删除的position
    public int remove_position = -1;
    public List<Catagorylist> catagorylists;
    private Context context;
    private boolean isUser = false;
    private TextView item_text;


    public OtherAdapter(Context context, List<Catagorylist> catagorylists, boolean isUser) {
        this.context = context;
        this.catagorylists = catagorylists;
        this.isUser = isUser;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem likewise returns null for an empty list, while an
        // out-of-range position on a non-empty list is left to List.get.
        return catagorylists == null ? 0 : catagorylists.size();
    }

    @Override
    public Object getItem(int position) {
       return catagorylists != null && catagorylists.size() != 0 ? catagorylists.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_mygridview_items, null);
        item_text = (TextView) view.findViewById(R.id.text_item);
       item_text.setText(catagorylists.get(position).getTitle());

        //第一位和第二位不能删除
        if (isUser) {
            if (position == 0 || position == 1) {
                item_text.setEnabled(false);
            }
        }

        // This runs after the isUser check, so with isVisible false and a list of 2 entries the
        // cell at position 1 is enabled again.
        if (!isVisible && (position == -1 + catagorylists.size())) {
           item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
        }

        if (remove_position == position) {
           item_text.setText("");
        }
        return view;
    }


    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 设置item是否可见
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void addItem(Catagorylist channel) {
        catagorylists.add(channel);
        notifyDataSetChanged();
    }

    /**
     * 获取频道列表
     */
    public List<Catagorylist> getChannnelLst() {
        return catagorylists;
    }

    /**
     * 设置删除的position
     */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /**
     * 删除频道列表
     */
    public void remove(int position) {
        // Deletes the entry at remove_position as set by setRemove, then resets it to -1. Calling
        // this while it is -1 makes List.remove throw.
        catagorylists.remove(remove_position);
        remove_position  = -1;
        notifyDataSetChanged();
    }

    /**
     * 设置频道列表
     */
    public void setListDate(List<Catagorylist> list) {
       // Replaces the list without notifying, so the caller must call notifyDataSetChanged
       // afterwards.
       catagorylists = list;
    }
}
