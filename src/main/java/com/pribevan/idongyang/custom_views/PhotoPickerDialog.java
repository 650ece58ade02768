/*
 * Bottom-anchored dialog that offers camera or gallery as the photo source. Either choice calls
 * the matching IPhotoPicker method and then dismisses the dialog.
 */
package com.pribevan.idongyang.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.IPhotoPicker;

public class PhotoPickerDialog extends Dialog implements View.OnClickListener {
    private TextView mCamera = null;
    private TextView mGallery = null;

    private IPhotoPicker mPhotoPicker = null;

    public PhotoPickerDialog(Context context, IPhotoPicker photoPicker) {
        super(context, R.style.photodialog);
        mPhotoPicker = photoPicker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photopicker_layout);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.gravity = Gravity.BOTTOM;
        // The width is the display width from Settings less 20dp, and the window sits 10dp above
        // the bottom edge. For example, if 20dp is 60px, a 1080px-wide display gives a width of
        // 1020px.
        lp.width = Settings.DISPLAY_WIDTH - DensityUtils.dp2px(getContext(), 20);
        lp.y = DensityUtils.dp2px(getContext(), 10);
        // onWindowAttributesChanged pushes the edited params to the window.
        onWindowAttributesChanged(lp);

        getWindow().setWindowAnimations(R.style.dialog_anim);

        // The listeners are set here, so clicks are handled only once onCreate has run on the
        // first show.
        mCamera = (TextView) findViewById(R.id.camera);
        mGallery = (TextView) findViewById(R.id.gallery);

        mCamera.setOnClickListener(this);
        mGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                mPhotoPicker.cameraPicker();
                this.dismiss();
                break;
            case R.id.gallery:
                mPhotoPicker.imagePicker();
                this.dismiss();
                break;
        }
    }
}
