/*
 * Shows a four-button share panel that sends a ShareContentVo link to WeChat friends, WeChat
 * Moments, QQ friends or Qzone through the Tencent SDKs. A click checks that the target client is
 * installed, tells the dismiss listener, fills empty content fields with empty strings, and stops
 * with a toast if no link is left. WeChat shares first download the image with Glide and write it
 * as a JPEG to a temp file, unless an earlier save succeeded, then build the message with a
 * thumbnail. QQ and Qzone pass the image URL straight to the SDK on a new thread. The chosen
 * channel is kept in mFromType so the asynchronous image callback knows where to send.
 */
package com.pribevan.idongyang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.result.model.ShareContentVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享view
 *
 */
public class CommonShare extends LinearLayout {

	/**
	 * Optional; when set, it is told before each share attempt that passes the client check, so
	 * the host can close the panel.
	 */
	private onDismissListener mListener;
	private final Context mContext;
	/**
	 * Null until setSharecontent is called; checkShareContent replaces null with an empty object
	 * so the click handlers can read every field.
	 */
	private ShareContentVo sharecontent;// 分享的内容
	/**
	 * Holds the localized label of the clicked channel; shareWebToWeixin and the Glide callback
	 * compare it with the weixinfriends and weixin_circle strings to pick the WeChat scene.
	 */
	private String mFromType; // 当前分享渠道
	/**
	 * True once a downloaded image was written to shareImgPath; while it is true, WeChat clicks
	 * skip the download and reuse that file.
	 */
	private boolean mIsSaveSuccess = false;
	/**
	 * Shown while the image downloads and dismissed by loadingdismiss after each share request.
	 */
	private Dialog mLoadingDialog = null;
	/**
	 * One temp file is reused by every share, so each download overwrites the previous image.
	 */
	private String shareImgPath = Settings.TEMP_PATH + File.separator
			+ "shareimg.jpg";
	/**
	 * Sent as req_type to QQ; doShareToQQ also skips the cancel toast when this is 5.
	 */
	private int shareType = 1;
	/**
	 * Sent as the cflag extra in QQ friend shares.
	 */
	private int mExtarFlag = 0x00;
	private IWXAPI mWeixinApi; // 微信API
	private QQShare mQQShare = null;
	private Tencent tencent;// 腾讯核心类

	public CommonShare(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CommonShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CommonShare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Inflates share_layout into this view and routes all four buttons to one ButtonListener,
	 * which tells them apart by view id; the loading dialog is created up front so getBitmapTask
	 * can show it at once.
	 */
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.share_layout, this);
		LinearLayout share_weixinfriends = (LinearLayout) view
				.findViewById(R.id.share_weixinfriends); // 微信好友
		LinearLayout share_weixin_circle = (LinearLayout) view
				.findViewById(R.id.share_weixin_circle); // 朋友圈
		LinearLayout share_qq = (LinearLayout) view.findViewById(R.id.share_qq); // qq
		// The share_weibo view is the Qzone button; the listener sends it to onQQZoneShare.
		LinearLayout share_Qzone = (LinearLayout) view
				.findViewById(R.id.share_weibo); // QQ空间
		ButtonListener listener = new ButtonListener();
		share_weixinfriends.setOnClickListener(listener);
		share_weixin_circle.setOnClickListener(listener);
		share_qq.setOnClickListener(listener);
		share_Qzone.setOnClickListener(listener);
		mLoadingDialog = AnmiationDialog.createLoadingDialog(mContext);
	}

	/**
	 * 
	 * 功能：分享按钮的监听
	 *
	 */
	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every case follows the same order: client check, dismiss callback,
			// checkShareContent, link check, then setting mFromType before sharing, since the
			// later steps read it.
			switch (v.getId()) {
			case R.id.share_weixinfriends: // 微信好友
				if (!isWeixinAvilible(mContext))// 先判断手机上是否安装微信
				{
					Toast.makeText(mContext, "请先安装微信客户端", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (mListener != null){
						mListener.onDismissShare();
					}
					// Must run before the link check, because it makes sharecontent non-null and
					// so lets getLink be read here.
					checkShareContent();
					if (CommonUtils.isEmpty(sharecontent.getLink())) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.lack_share_link),
								Toast.LENGTH_SHORT).show();
					} else {
						mFromType = getResources().getString(
								R.string.weixinfriends);
						// Downloads only when no saved image exists; getBitmapTask then calls
						// shareWebToWeixin from its Glide callback.
						if (!mIsSaveSuccess) {
							getBitmapTask();
						} else {
							shareWebToWeixin();
						}
					}
				}
				break;
			case R.id.share_weixin_circle: // 微信朋友圈
				if (!isWeixinAvilible(mContext))// 先判断手机上是否安装微信
				{
					Toast.makeText(mContext, "请先安装微信客户端", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (mListener != null){
						mListener.onDismissShare();
					}
					checkShareContent();
					if (CommonUtils.isEmpty(sharecontent.getLink())) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.lack_share_link),
								Toast.LENGTH_SHORT).show();
					} else {
						mFromType = getResources().getString(
								R.string.weixin_circle);
						if (!mIsSaveSuccess) {
							getBitmapTask();
						} else {
							shareWebToWeixin();
						}
					}
				}
				break;
			case R.id.share_qq: // 分享QQ
				if (!isQQClientAvailable(mContext)) {// 先判断手机上是否安装QQ客户端
					Toast.makeText(mContext, "请先安装QQ客户端", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (mListener != null) {
						mListener.onDismissShare();
					}
					checkShareContent();
					if (CommonUtils.isEmpty(sharecontent.getLink())) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.lack_share_link),
								Toast.LENGTH_SHORT).show();
					} else {
						mFromType = getResources().getString(R.string.qq);
						// QQ friends get the image URL directly, so no download or saved file is
						// needed.
						onQQShare();
					}
				}
				break;
			case R.id.share_weibo: // QQ空间
				if (!isQQClientAvailable(mContext)) {
					Toast.makeText(mContext, "请先安装QQ客户端", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (mListener != null) {
						mListener.onDismissShare();
					}
					checkShareContent();
					if (CommonUtils.isEmpty(sharecontent.getLink())) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.lack_share_link),
								Toast.LENGTH_SHORT).show();
					} else {
						mFromType = getResources().getString(R.string.qq_space);
						onQQZoneShare(); // 分享至QQ空间
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置分享的内容
	 * 
	 * @param sharecontent
	 */
	public void setSharecontent(ShareContentVo sharecontent) {
		this.sharecontent = sharecontent;
	}

	/**
	 * qq空间分享
	 */
	private void onQQZoneShare() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		final Bundle params = new Bundle();
		// Qzone uses req_type 1 and takes the image as a one-element URL list, while QQ friend
		// shares take a single imageUrl string.
		params.putInt("req_type", 1);
		params.putString("title", sharecontent.getTitle());// 标题
		params.putString("summary", sharecontent.getDescription());// 摘要
		params.putString("targetUrl", sharecontent.getLink());// 内容地址
		// 图片地址列表
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(sharecontent.getImg_url());
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params);
		// Runs right after the share thread starts, not after the SDK reports a result.
		loadingdismiss();
	}

	/**
	 * qq空间分享具体的操作
	 * @param params
	 */
	private void doShareToQzone(final Bundle params) {
		// 另起线程分享
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The context is cast to Activity, so this view has to be created with an Activity
				// context.
				tencent.shareToQzone((Activity) mContext, params,
				new IUiListener() {
					@Override
					public void onCancel() {
						Toast.makeText(
								mContext,
								getResources().getString(R.string.share_cancle),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(UiError e) {
						Toast.makeText(mContext,
								getResources().getString(R.string.share_fail),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object response) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.share_success),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}


	/**
	 * QQ好友分享
	 */
	private void onQQShare() {
		// A new QQAuth and QQShare are built on each click; doShareToQQ reads mQQShare from its
		// thread, so this assignment has to come first.
		QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mContext);
		mQQShare = new QQShare(mContext, mQQAuth.getQQToken());
		final Bundle params = new Bundle();
		params.putString("title", sharecontent.getTitle());// 标题
		params.putString("targetUrl",
				sharecontent.getLink());// 内容地址
		params.putString("summary",
				sharecontent.getDescription());// 摘要
		params.putString("imageUrl",
				sharecontent.getImg_url());// 图片地址
		params.putString("appName", // 应用名称
				getResources().getString(R.string.app_name));
		// shareType and mExtarFlag start at 1 and 0.
		params.putInt("req_type", shareType);
		params.putInt("cflag", mExtarFlag);
		doShareToQQ(params);

		loadingdismiss();
	}

	/**
	 *
	 * 功能：分享至qq好友
	 *
	 * @param params
	 */
	private void doShareToQQ(final Bundle params) {
		// 另起线程分享
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ((Activity) mContext, params,
						new IUiListener() {
							@Override
							public void onCancel() {
								// A cancel produces no toast when shareType is 5.
								if(shareType != 5){
									Toast.makeText(
											mContext,
											getResources().getString(R.string.share_cancle),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onComplete(Object response) {
								Toast.makeText(
										mContext,
										getResources().getString(
												R.string.share_success),
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onError(UiError e) {
								Toast.makeText(mContext,
										getResources().getString(R.string.share_fail),
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}).start();
	}


	/*
	 * 判断微信是否安装
	 * @param context
	 */
	public static boolean isWeixinAvilible(Context context) {
		// Scans every installed package for the WeChat package name; returns false when the list
		// is null or holds no match.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		final List<PackageInfo> pinfo = packageManager
				.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				final String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 判断qq是否可用
	 * @param context
	 */
	public static boolean isQQClientAvailable(Context context) {
		// Same scan as isWeixinAvilible, looking for the QQ package name instead.
		final PackageManager packageManager = context.getPackageManager();
		final List<PackageInfo> pinfo = packageManager
				.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				final String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Downloads the share image and saves it before a WeChat share; every branch ends in
	 * shareWebToWeixin, which dismisses the dialog shown here.
	 */
	private void getBitmapTask() {
		if (mLoadingDialog == null) {
			mLoadingDialog = AnmiationDialog.createLoadingDialog(mContext);
		}
		mLoadingDialog.show();
		// Cleared first so that a failed download falls back to the launcher icon instead of an
		// older file.
		mIsSaveSuccess = false;
		final File file = new File(shareImgPath);
		// A failure here is only printed; the save below still tries to open the file.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null or blank URL skips the download and shares with the launcher icon.
		if (sharecontent.getImg_url() != null
				&& !sharecontent.getImg_url().trim().equals("")) {
			// The ImageView is never laid out, so the size is given here or the load never starts.
			Glide.with(mContext).load(sharecontent.getImg_url()).asBitmap()
					.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
					.into(new BitmapImageViewTarget(new ImageView(mContext)) {
						@Override
						protected void setResource(Bitmap resource) {
							if (resource != null) {
								try {
									FileOutputStream fos = new FileOutputStream(
											file);
									// Written as a quality-100 JPEG; only a complete write sets
									// mIsSaveSuccess, so shareWebToWeixin uses the file only when
									// this save succeeded.
									resource.compress(
											Bitmap.CompressFormat.JPEG, 100,
											fos);
									fos.flush();
									fos.close();
									mIsSaveSuccess = true;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// 微信分享
							if (mFromType
									.equals(getResources().getString(
											R.string.weixinfriends))
									|| mFromType.equals(getResources()
											.getString(R.string.weixin_circle))) {
								// Also reached for a null resource, where the flag stays false and
								// the launcher icon is used.
								shareWebToWeixin();
							}
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							// 图片下载失败时使用默认图标分享
							shareWebToWeixin();
						}
					});
		} else {
			// 没有图片时使用默认图标分享
			shareWebToWeixin();
		}
	}

	/**
	 * 分享到微信
	 */
	private void shareWebToWeixin() {
		// Creates and registers the WeChat API on each call, before anything is sent.
		mWeixinApi = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WEIXIN_APP_ID", true);
		mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();// 指定文章网址
		webpage.webpageUrl = sharecontent.getLink();
		WXMediaMessage msg = new WXMediaMessage(webpage);// 创建微信多媒体消息
		msg.title = sharecontent.getTitle(); // 标题
		msg.description = sharecontent.getDescription();// 描述
		File file = new File(shareImgPath);
		// Uses the saved file only when this round's save succeeded and the file still exists;
		// otherwise the launcher icon becomes the thumbnail.
		if (mIsSaveSuccess && file.exists()) {
			BitmapFactory.Options op = new BitmapFactory.Options();// 图片设置
			// The first decode reads only the bounds, so the size is known without loading pixels.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(shareImgPath, op);
			// The sample size is the larger of height/150 and width/150, cast to int: a 600-wide,
			// 300-high image gives max(2.0, 4.0) = 4, while 200x200 gives 1.33, cast to 1, so
			// there is no scaling; BitmapFactory may round other values down to a power of two.
			if (op.outHeight > 150 || op.outWidth > 150) {
				op.inSampleSize = (int) (op.outHeight * 1.0 / 150 > op.outWidth * 1.0 / 150 ? op.outHeight * 1.0 / 150
						: op.outWidth * 1.0 / 150);
			}
			op.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), op);
			msg.setThumbImage(bmp);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher);
			msg.setThumbImage(bmp);
		}
		final SendMessageToWX.Req req = new SendMessageToWX.Req();// 发起分享
		// The current time in milliseconds serves as the transaction id of this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any channel other than weixinfriends is treated as Moments.
		if (mFromType.equals(getResources()
				.getString(R.string.weixinfriends))) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
			mWeixinApi.sendReq(req);
		} else {// 朋友圈
			// Moments is sent only when the installed client reports a support level above this
			// constant; otherwise a toast is shown and nothing is sent.
			if (mWeixinApi.getWXAppSupportAPI() > 0x21020001) { // 判断当前版本是否支持分享到朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				mWeixinApi.sendReq(req);
			} else {
				Toast.makeText(mContext, "安装的微信版本过低，无法分享到朋友圈",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Dismisses the loading dialog on every path, including the path with the toast for a
		// client that is too old.
		loadingdismiss();
	}

	/**
	 * Does nothing when the dialog is null or not showing, so every share path can call it.
	 */
	private void loadingdismiss() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Makes title, description, image URL and link each a string: values that CommonUtils.isEmpty
	 * rejects become "", others are set back unchanged, and a null object is replaced by a new one
	 * with four empty fields.
	 */
	private void checkShareContent() {
		if (sharecontent != null) {
			if (!CommonUtils.isEmpty(sharecontent.getTitle())) {
				sharecontent.setTitle(sharecontent.getTitle());
			} else {
				sharecontent.setTitle("");
			}
			if (!CommonUtils.isEmpty(sharecontent.getDescription())) {
				sharecontent.setDescription(sharecontent.getDescription());
			} else {
				sharecontent.setDescription("");
			}
			if (!CommonUtils.isEmpty(sharecontent.getImg_url())) {
				sharecontent.setImg_url(sharecontent.getImg_url());
			} else {
				sharecontent.setImg_url("");
			}
			if (!CommonUtils.isEmpty(sharecontent.getLink())) {
				sharecontent.setLink(sharecontent.getLink());
			} else {
				sharecontent.setLink("");
			}
		} else {
			sharecontent = new ShareContentVo();
			sharecontent.setTitle("");
			sharecontent.setDescription("");
			sharecontent.setImg_url("");
			sharecontent.setLink("");
		}
	}

	/**
	 * Should be set before the user clicks; with a null listener the dismiss callback is skipped.
	 */
	public void setmListener(onDismissListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Called when a click passes the install check, before the content is checked or sent.
	 */
	public interface onDismissListener{
		void onDismissShare();
	}
}
