package com.pribevan.idongyang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/**
 * Reads a picture from a file and turns one by its EXIF rotation.
 */
public class BitmapUtil {

	/**
	 * Decodes the file, scaled down by a power of two to at least the given size; 0, 0 keeps the
	 * original size.
	 */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			// The first pass reads only the picture's size and decodes no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			// This picks the largest power of two that keeps both sides at or above the target.
			// For example, 4000x3000 to 1000x700 gives 4, which decodes to 1000x750.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// For 0 degrees or null the same object comes back, not a copy.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// This returns a new bitmap. The input is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
