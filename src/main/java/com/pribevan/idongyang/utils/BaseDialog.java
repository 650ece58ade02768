/*
 * Template base for dialogs. Each constructor passes its arguments to Dialog, keeps the Context in
 * mContext and sets the content view from the subclass's getLayoutId. onCreate is final and runs
 * setWindowParam and then findViews, so subclasses customise the dialog only through these three
 * hooks. The setWindowParams overloads read the window's current attributes, change width, height
 * and gravity, and write them back; the four-argument form also turns off background dimming when
 * par is 1.
 */
package com.pribevan.idongyang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 描述：Dialog的封装基类
 */
public abstract class BaseDialog extends Dialog {

    public Context mContext;

    public BaseDialog(Context context) {
        super(context);
        this.mContext = context;
        // getLayoutId is called from the superclass constructor, before subclass fields are
        // initialised, so it must not depend on subclass state.
        setContentView(getLayoutId());
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        setContentView(getLayoutId());
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        setContentView(getLayoutId());
    }

    /*
     * 在onCreate中设置Window参数,例如在此设置Dialog的宽，高，透明度,位置
     */
    protected abstract void setWindowParam();

    protected abstract int getLayoutId();// 得到布局ID

    protected abstract void findViews();// 初始化视图，例如findViewById

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Calling super first lets Dialog finish its own setup before the window is adjusted and
        // the views are looked up.
        super.onCreate(savedInstanceState);
        setWindowParam();//配置Window参数
        findViews();
    }

    /**
     * 设置Dialog的参数
     *
     * @param width   dialog的宽,以像素为单位
     * @param height  dialog的高，以像素为单位
     * @param gravity 对齐方式
     */
    public void setWindowParams(int width, int height, int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
    }

    /**
     * 设置Dialog参数，宽度为屏幕的宽度
     *
     * @param height  dialog的高，以像素为单位
     * @param gravity 对齐方式
     */
    public void setWindowParams(int height, int gravity) {
        // For example, setWindowParams(400, Gravity.BOTTOM) gives a full-width dialog 400 pixels
        // high at the bottom.
        setWindowParams(WindowManager.LayoutParams.MATCH_PARENT, height, gravity);
    }


    /**
     * 设置Dialog的参数，宽度和高度为屏幕的宽度和高度
     *
     * @param gravity 对齐方式
     */
    public void setWindowParams(int gravity) {
        setWindowParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, gravity);
    }



    /**
     * 设置Dialog的参数，可以设置是否变暗
     *
     * @param width   dialog的宽,以像素为单位
     * @param height  dialog的高，以像素为单位
     * @param gravity 对齐方式
     * @param par     若为1，背景不变暗
     */
    public void setWindowParams(int width, int height, int gravity, int par) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // With any other par value, dimAmount keeps whatever the theme set.
        if (par == 1) {
            //没有阴影
            params.dimAmount = 0.0f;
        }

        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
    }
}
