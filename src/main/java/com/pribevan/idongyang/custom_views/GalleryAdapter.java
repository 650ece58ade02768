/*
 * Adapter that renders each MyCatagoryList entry as a title tab in a RecyclerView. Selected
 * entries are drawn larger and fully opaque, with an underline view. It keeps the caller's list
 * itself rather than a copy, so callers change the selection flags on the entries and then notify
 * the adapter. Clicks go to the OnItemClickLitener set through setOnItemClickLitener.
 */
package com.pribevan.idongyang.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.result.model.MyCatagoryList;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    public boolean isCheck = false;
    private LayoutInflater mInflater;
    private List<MyCatagoryList> mDatas;

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private Context mContext;

    public GalleryAdapter(Context context, List<MyCatagoryList> datats) {
        mInflater = LayoutInflater.from(context);
        // The list is stored by reference and must not be null, because getItemCount reads its
        // size.
        mDatas = datats;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.top_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The child views are looked up once per holder here, so binding only has to set their
        // values.
        viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_top);
        viewHolder.bottomView = view.findViewById(R.id.bottom_view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.mTxt.setText(mDatas.get(position).getTitle());
        // A selected entry gets 20dip text, full opacity and a visible bottom view; any other
        // entry gets 18dip, alpha 0.68 and a gone bottom view. Both branches set every property,
        // so a recycled row keeps no style from its earlier position.
        if (mDatas.get(position).isSelect()) {
            viewHolder.mTxt.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.mTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            viewHolder.mTxt.setAlpha(1f);
            viewHolder.bottomView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTxt.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.mTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            viewHolder.mTxt.setAlpha(0.68f);
            viewHolder.bottomView.setVisibility(View.GONE);
        }
        // The click listener is attached only if one was set before this row was bound, and the
        // position it reports is the one captured at bind time.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTxt;
        View bottomView;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
