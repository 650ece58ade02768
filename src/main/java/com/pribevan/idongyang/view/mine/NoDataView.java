/*
 * Placeholder view for screens with no content. On construction it inflates its layout into itself
 * and keeps references to the image, message and refresh-prompt views, which the public methods
 * then change. Each constructor stores the context before calling initView, because inflation
 * needs it.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.idongyang.R;

/**
 * 类描述：无数据视图
 */
public class NoDataView extends LinearLayout {
    private Context mContext;
    private View mView;
    private TextView mText;
    private ImageView mImg;
    private TextView send_fresh;


    public NoDataView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {

        // With this as root and attachToRoot true, the inflated children are added directly to
        // this LinearLayout, and the returned view is this view itself.
        mView = LayoutInflater.from(mContext).inflate(R.layout.no_data_layout, this, true);
        mImg = (ImageView) mView.findViewById(R.id.img);
        mText = (TextView) mView.findViewById(R.id.tv);
        send_fresh = (TextView) mView.findViewById(R.id.send_fresh);


    }

    public TextView getSend_fresh() {
        return send_fresh;
    }

    public void setSend_fresh(TextView send_fresh) {
        this.send_fresh = send_fresh;
    }

    /**
     * Width and height are written into the image's existing layout params before the image is
     * set.
     */
    public void setImg(int resId,int wight,int height){
        mImg.getLayoutParams().width=wight;
        mImg.getLayoutParams().height=height;
        mImg.setImageResource(resId);
    }

    /**
     * True shows the refresh prompt; false removes it from layout entirely with GONE, not just
     * hides it.
     */
    public void IsSend(boolean is){
        if (is)
            send_fresh.setVisibility(VISIBLE);
        else
            send_fresh.setVisibility(GONE);
    }

    public void setText(String text){
        // Null, empty or whitespace-only text, for example "  ", falls back to the no_data string
        // resource.
        if (text==null||text.trim().equals(""))
            mText.setText(getResources().getString(R.string.no_data));
        else
            mText.setText(text);
    }

}
