/*
 * A LinearLayout that inflates the load-failure layout into itself and shows its failure panel.
 * Each of the three constructors stores the context and then calls initView. getmText exposes the
 * refresh TextView found in that layout.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.idongyang.R;

public class LoadFailActivity extends LinearLayout{
    private View mView; //View
    private Context mContext; //上下文
    private LinearLayout load_fail_ll;

    private TextView mText; //刷新
    public LoadFailActivity(Context context) {
        super(context);
        mContext = context;
        // 初始化控件
        initView();
    }

    public LoadFailActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // 初始化控件
        initView();
    }

    public LoadFailActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // 初始化控件
        initView();
    }

    private void initView() {
        // 找到布局
        mView = LayoutInflater.from(mContext).inflate(R.layout.load_fail_include, this, true);
        // 刷新
        mText = (TextView) mView.findViewById(R.id.refresh_tv);
        //网络加载异常显示提示页面
        load_fail_ll = (LinearLayout)findViewById(R.id.load_fail_ll);
        load_fail_ll.setVisibility(View.VISIBLE);
        // An empty listener makes the panel clickable, so taps on it are consumed here instead of
        // reaching views behind it.
        load_fail_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public TextView getmText() {
        return mText;
    }

    /**
     * Replaces only the field; the TextView shown in the inflated layout stays as it is.
     */
    public void setmText(TextView mText) {
        this.mText = mText;
    }

}
