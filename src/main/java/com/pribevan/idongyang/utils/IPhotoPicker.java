package com.pribevan.idongyang.utils;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Abstraction for taking or picking a photo, optionally cropping it, and returning the result as a
 * Bitmap or a File.
 */
public interface IPhotoPicker {

    /**
     * 拍照
     */
    void cameraPicker();

    /**
     * 选图
     */
    void imagePicker();

    /**
     * 裁剪
     */
    void cropPhoto(File file, int aspectX, int aspectY);

    /**
     * 图片返回的类型
     * @param whichType
     */
    void setReturnType(ReturnType whichType);

    //设置返回的形式,两种,一种是File,,另一种是Bitmap
    enum ReturnType{
        Bitmap,File
    }

    /**
     * 这个方法是在启动拍照,选图,主要用于自定义的时候,
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 把完成的图片的返回形式为bitmap的时候调用这个接口,获取图片
     * @param bitmapListener
     */
    void setOnBitmapListener(BitmapListener bitmapListener);


    interface BitmapListener{
        /**
         * 返回的图片以Bitmap的形式
         * @param bitmap
         */
        void getBitmap(Bitmap bitmap);

        /**
         * 返回的图片以file的形式
         * @param file
         */
        void getFile(File file);
    }

}
