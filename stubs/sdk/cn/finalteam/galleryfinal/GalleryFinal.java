/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal), photo picking from the device's gallery.
 * Not the real library.
 *
 * No gallery opens: the photos "picked" are the files in photos, which tests set. openGalleryMuti
 * hands the callback, on the main thread, the first of them up to the config's limit; with none
 * set it reports failure.
 */
package cn.finalteam.galleryfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    /** The photo files the user picks; tests set them. */
    public static List<File> photos = new ArrayList<>();

    public interface OnHanlderResultCallback {

        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGalleryMuti(final int requestCode, FunctionConfig config, final OnHanlderResultCallback callback) {
        final List<PhotoInfo> picked = new ArrayList<>();
        if (photos != null) {
            for (File photo : photos) {
                if (picked.size() >= config.mutiSelectMaxSize) {
                    break;
                }
                picked.add(new PhotoInfo(photo.getAbsolutePath()));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (picked.isEmpty()) {
                    callback.onHanlderFailure(requestCode, "没有选择图片");
                } else {
                    callback.onHanlderSuccess(requestCode, picked);
                }
            }
        });
    }
}
