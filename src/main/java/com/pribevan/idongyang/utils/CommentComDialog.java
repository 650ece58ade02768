/*
 * Dialog shown at the top right that holds two image views, comment_icon and comment_zan, which
 * callers reach through getters to attach behaviour. It uses commentcom_dialog_layout, spans the
 * full width with a wrapped height and does not dim the background.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pribevan.idongyang.R;

public class CommentComDialog extends BaseDialog {
    private ImageView comment_icon;
    private ImageView comment_zan;

    public CommentComDialog(Context context) {
        super(context, R.style.dim_dialog);

        // These views are looked up here, after the base constructor has set the content view. The
        // other two constructors skip this step, so their getters return null unless the setters
        // are used.
        comment_icon = (ImageView) findViewById(R.id.comment_icon);
        comment_zan = (ImageView) findViewById(R.id.comment_zan);
    }

    public CommentComDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommentComDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void setWindowParam() {
        setWindowParams(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commentcom_dialog_layout;
    }

    @Override
    protected void findViews() {
    }

    public ImageView getComment_icon() {
        return comment_icon;
    }

    public void setComment_icon(ImageView comment_icon) {
        this.comment_icon = comment_icon;
    }

    public ImageView getComment_zan() {
        return comment_zan;
    }

    public void setComment_zan(ImageView comment_zan) {
        this.comment_zan = comment_zan;
    }
}
