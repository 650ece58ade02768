/*
 * Starts camera capture, gallery pick and crop activities through the host activity, and turns
 * their results into a Bitmap or a File for a single listener. The host has to forward its
 * onActivityResult calls here. Request codes 1005 (camera), 1006 (gallery) and 1007 (crop) route
 * each result. With cropping enabled, camera and gallery results go back out to the crop activity,
 * and its result returns as 1007. Listener callbacks are posted to the UI thread. The activity is
 * held through a SoftReference, and delivery is skipped once it is gone.
 */
package com.pribevan.idongyang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.pribevan.idongyang.common.Settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.UUID;

public class PhotoPicker implements IPhotoPicker {
	public static final String MIME_TYPE_IMAGE_JPEG = "image/*";// 过滤照片格式
	/**
	 * This is the camera output target. Each camera or gallery request replaces it with a new
	 * random name, and it is also where a bitmap gets saved when a File is the return type.
	 */
	protected File imageFile = null;
	private SoftReference<Activity> activity = null;// 当前的activity
	/**
	 * Set by cropPhoto and read when the 1007 result arrives, so the cropped file can only be
	 * found by the same instance that started the crop.
	 */
	private String cropFileName;// 裁减文件名
	private boolean isCrop = false;// 是否裁剪
	/**
	 * Only one listener is kept; while it is null, results are dropped.
	 */
	private IPhotoPicker.BitmapListener mListener = null;
	private File mAfterCropPicFile = null;// 裁剪图片的文件
	private ReturnType mReturnType;// 返回类型

	public PhotoPicker(Activity mActivity) {
		activity = new SoftReference<Activity>(mActivity);
		imageFile = new File(Settings.TEMP_PATH, UUID.randomUUID() + ".jpg");
		mReturnType = ReturnType.Bitmap;// 以bitmap返回
	}

	public PhotoPicker(Activity mActivity, File file) {
		activity = new SoftReference<Activity>(mActivity);
		imageFile = file;
		mReturnType = ReturnType.Bitmap;// 以bitmap返回
	}

	@Override
	public void cameraPicker() {
		// A fresh random file for each capture keeps an earlier result from being overwritten; the
		// camera is asked to write into it through EXTRA_OUTPUT.
		imageFile = new File(Settings.TEMP_PATH, UUID.randomUUID() + ".jpg");
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		if (imageFile != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		}
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.get().startActivityForResult(intent, 1005);
	}

	@Override
	public void imagePicker() {
		imageFile = new File(Settings.TEMP_PATH, UUID.randomUUID() + ".jpg");
		Intent getImage = new Intent();
		// API 19 and above uses the document picker. getRealPathFromURI splits on the same version
		// to decode the uri that comes back.
		if (Build.VERSION.SDK_INT >= 19) {
			getImage.setAction(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			getImage.setAction(Intent.ACTION_GET_CONTENT);
		}
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType(MIME_TYPE_IMAGE_JPEG);
		activity.get().startActivityForResult(getImage, 1006);
	}

	public void cropPhoto(String urlImg, int outputX, int outputY) {
		cropPhoto(Uri.fromFile(new File(urlImg)), outputX, outputY);
	}

	@Override
	public void cropPhoto(File file, int outputX, int outputY) {
		cropPhoto(Uri.fromFile(file), outputX, outputY);
	}

	/**
	 * 裁剪照片
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 */
	public void cropPhoto(Uri uri, int outputX, int outputY) {
		// The output name is stored in the field so that the 1007 handler can rebuild the same
		// path under Settings.TEMP_PATH.
		cropFileName = UUID.randomUUID() + ".jpg";
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The aspect ratio is set equal to the output size, so 300 by 300 gives a square. With
		// return-data false, the result is expected in the EXTRA_OUTPUT file rather than in the
		// intent.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Settings.TEMP_PATH, cropFileName)));
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", false);
		activity.get().startActivityForResult(intent, 1007);
	}

	/** 设置是否裁剪 **/
	public void enableCrop(boolean isCrop) {
		this.isCrop = isCrop;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Camera result. If the camera wrote imageFile, that file is used. Otherwise it falls back
		// to a Bitmap in the "data" extra. When cropping, that bitmap is first saved into
		// imageFile because the crop request takes a file uri. The crop size passes the same dp2px
		// value for both sides, so it is always square.
		if (requestCode == 1005
				&& resultCode == Activity.RESULT_OK) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					if (imageFile.exists()) {
						if (isCrop)
							cropPhoto(
									imageFile,
									DensityUtils.dp2px(activity.get(), 300),
									DensityUtils.dp2px(activity.get(), 300));
						else {
							performReturn(imageFile);
						}

					} else {
						if (data != null) {
							if (data.hasExtra("data")) {
								Bitmap b = (Bitmap) data
										.getParcelableExtra("data");
								if (isCrop) {
									saveBitmapToFile(b, imageFile);

									cropPhoto(
											imageFile,
											DensityUtils.dp2px(activity.get(),
													300),
											DensityUtils.dp2px(activity.get(),
													300));
								} else {
									performReturn(b);
								}
							}
						}
					}
				}
			}.start();

		} else if (requestCode == 1006
				&& resultCode == Activity.RESULT_OK) {
			new Thread() {

				@Override
				public void run() {
					super.run();
					// Gallery result. The uri is resolved to a file path; if no path is found, the
					// thread ends with no listener callback at all.
					Uri uri = data.getData();
					String path = getRealPathFromURI(activity.get(), uri);
					if (path == null) {// 媒体库里没有这张图片, 没有文件可用
						return;
					}
					if (isCrop) {
						cropPhoto(
								path,
								DensityUtils.dp2px(activity.get(), 300),
								DensityUtils.dp2px(activity.get(), 300));
					} else {
						File file = new File(path);
						performReturn(file);
					}

				}

			}.start();
		} else if (requestCode == 1007
				&& resultCode == Activity.RESULT_OK) {

			new Thread() {

				@Override
				public void run() {
					super.run();
					// Because run() is called directly rather than start(), this runs on the
					// caller's thread. It reads the file named by the most recent cropPhoto call.
					mAfterCropPicFile = new File(Settings.TEMP_PATH,
							cropFileName);
					performReturn(mAfterCropPicFile);
				}

			}.run();

		}
	}

	/**
	 * 返回bitmap
	 * 
	 * @param bitmap
	 */
	private void returnBitmap(final Bitmap bitmap) {
		// Posts the result to the UI thread and checks the activity again inside, since it may be
		// cleared between posting and running.
		if (mListener != null && activity.get() != null) {
			activity.get().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (activity.get() != null)
						mListener.getBitmap(bitmap);
				}
			});

		}
	}

	/**
	 * 返回图片的文件
	 * 
	 * @param file
	 */
	private void returnFile(final File file) {
		if (mListener != null && activity.get() != null) {
			activity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.get() != null)
						mListener.getFile(file);
				}
			});

		}
	}

	/**
	 * 执行返回
	 * 
	 * @param object
	 */
	private void performReturn(Object object) {
		// Converts between the result's shape and mReturnType. A File with Bitmap type is decoded
		// through BitmapUtil with arguments 0 and 0. A Bitmap with File type is saved into
		// imageFile, and that file is returned.
		if (activity != null && mListener != null) {
			if (object instanceof File) {
				if (mReturnType == ReturnType.Bitmap) {
					Bitmap tmp = BitmapUtil.getBitmapFromFile((File) object, 0, 0);
					returnBitmap(tmp);
				} else if (mReturnType == ReturnType.File) {
					returnFile((File) object);
				}
			} else if (object instanceof Bitmap) {
				if (mReturnType == ReturnType.Bitmap) {
					returnBitmap((Bitmap) object);
				} else if (mReturnType == ReturnType.File) {
					saveBitmapToFile((Bitmap) object, imageFile);
					returnFile(imageFile);
				}

			}
		}
	}

	@Override
	public void setOnBitmapListener(BitmapListener listener) {
		mListener = listener;
	}

	public File getmAfterCropPicFile() {
		return mAfterCropPicFile;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 into a new temp file, then renames it onto the
	 * target. The target is deleted before writing and reappears only through the rename. Returns
	 * the rename result, or false on IOException.
	 */
	public boolean saveBitmapToFile(Bitmap mBitmap, File file) {
		File tempPicFile = null;

		BufferedOutputStream bos = null;
		try {
			tempPicFile = new File(Settings.TEMP_PATH, UUID.randomUUID()
					+ ".jpg");
			tempPicFile.delete();

			file.delete();

			tempPicFile.getParentFile().mkdirs();
			tempPicFile.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(tempPicFile));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			// Nulling the stream after closing stops the finally block from closing it a second
			// time.
			bos = null;
			return tempPicFile.renameTo(file);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return false;
	}

	@Override
	public void setReturnType(ReturnType type) {
		mReturnType = type;
	}

	/**
	 * On API 19 and above, the part of the document id after the first colon is used as the
	 * MediaStore image _ID; for example, an id ending ":42" looks up row 42. The DATA column of
	 * that row is returned, or null if no row matches. Below 19, the content uri itself is
	 * queried.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String filePath = null;
		if (Build.VERSION.SDK_INT >= 19) {
			String wholeID = DocumentsContract.getDocumentId(contentUri);
			// Split at colon, use second item in the array
			String id = wholeID.split(":")[1];
			String[] column = { MediaStore.Images.Media.DATA };
			// where id is equal to
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
					new String[] { id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(contentUri,
					proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
			cursor.close();
		}
		return filePath;
	}
}
