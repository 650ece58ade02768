/*
 * Builds a loading dialog whose image spins with a uniform-speed animation, for callers to show
 * and dismiss. createLoadingDialog inflates the layout, uses its andialog_view container as the
 * dialog's content, and ties the animation to the dialog's show event.
 */
package com.pribevan.idongyang.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevan.idongyang.R;

public class AnmiationDialog {
    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.animation_dialog_layout, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.andialog_view);// 加载布局
        // Final so that the show listener below can reach both the image and the animation.
        final ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        final Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.loading_animation);
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        anim.setInterpolator(lin);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        loadingDialog.setCanceledOnTouchOutside(false);//点击空白处不关闭
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        loadingDialog.getWindow().setDimAmount(0);
        // The animation starts only when the dialog is shown, so each later show restarts it on
        // the same image.
        loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                spaceshipImage.startAnimation(anim);
            }
        });
        return loadingDialog;
    }
}
