/*
 * Adapts a list of channels to grid cells, each showing a title. The adapter keeps the caller's
 * list itself, not a copy, so addItem and exchange change that same list. Changes made by the
 * owner of the list show up after notifyDataSetChanged.
 */
package com.pribevan.idongyang.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.result.model.MyCatagoryList;

import java.util.List;

/**
 * 我的频道gridview的adapter: in edit mode (isSel) every channel but the first can be removed or
 * dragged to another place.
 */
public class DragAdapter extends BaseAdapter {
    /** 是否处于编辑状态 */
    public boolean isSel = false;
    //是否可见
    boolean isVisible = true;
    private Context context;
    private List<MyCatagoryList> channelList;
    private boolean isUser;

    public DragAdapter(Context context, List<MyCatagoryList> channelList, boolean isUser) {
        this.context = context;
        this.channelList = channelList;
        this.isUser = isUser;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_mygridview_items, null);
        TextView item_text = (TextView) view.findViewById(R.id.text_item);
        item_text.setText(channelList.get(position).getTitle());
        //第一位不能删除
        if (isUser && position == 0) {
            // The first cell is disabled only when isUser is true, so in other grids it stays
            // enabled.
            item_text.setEnabled(false);
        }
        // The first cell is never shown as selected, even in edit mode.
        item_text.setSelected(isSel && position != 0);
        if (!isVisible && position == channelList.size() - 1) {
            // When isVisible is false, the last cell keeps its place but shows no text.
            item_text.setText("");
        }
        return view;
    }

    /**
     * 设置item是否可见
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void addItem(MyCatagoryList channel) {
        channelList.add(channel);
        notifyDataSetChanged();
    }

    /** Moves the channel at from to the place to; the first channel stays first. */
    public void exchange(int from, int to) {
        // Index 0, equal indices and out-of-range indices are ignored, which keeps the first
        // channel first.
        if (from == to || from <= 0 || to <= 0 || from >= channelList.size() || to >= channelList.size()) {
            return;
        }
        // Removing first shifts later items down, and inserting at to then puts the item there. In
        // [A,B,C,D], exchange(1,3) gives [A,C,D,B] and exchange(3,1) gives [A,D,B,C].
        channelList.add(to, channelList.remove(from));
        notifyDataSetChanged();
    }
}
