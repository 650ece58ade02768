/*
 * Centered full-width dialog that shows the delete_dialog layout over a half-dimmed background and
 * exposes its delete TextView so that the caller can attach the action.
 */
package com.pribevan.idongyang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.view.base.BaseActivity;

public class DeleteDialog extends Dialog {



    /**
     * Only the BaseActivity constructor calls init; dialogs built with the other constructors get
     * no content view, and getDelete_Tv returns null for them.
     */
    public DeleteDialog(Context context) {
        super(context);
    }

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
    }

    protected DeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DeleteDialog(BaseActivity mActivity) {
        super(mActivity,R.style.dim_dialog);
        mBaseActivity = mActivity;
        init();

    }
    private TextView Delete_Tv;
    private BaseActivity mBaseActivity ;
    /**
     * Tapping outside cancels the dialog; the window matches the parent's width and wraps the
     * layout's height.
     */
    public void init(){

        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.delete_dialog,null);

        setContentView(view);
        setCanceledOnTouchOutside(true);

        Delete_Tv  = (TextView) view.findViewById(R.id.delete_tv);

        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.dimAmount = 0.5f;
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

    }

    /**
     * Nothing in this class attaches a listener to this view, so the caller sets its click
     * handling.
     */
    public TextView getDelete_Tv() {
        return Delete_Tv;
    }

    public void setDelete_Tv(TextView delete_Tv) {
        Delete_Tv = delete_Tv;
    }
}
