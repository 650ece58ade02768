/*
 * Gathers device, network, locale and app details into a new Base and passes it to a listener
 * before makeSystemBaseInfo returns. The helper utilities are created once, with the first context
 * given. Later calls replace only the stored context and listener, which the singleton's
 * createBaseInfo reads.
 */
package com.calbedor.tasdk.base;

import android.content.Context;
import android.os.Build;

import com.calbedor.tasdk.base.utils.BaseInfoUtil;
import com.calbedor.tasdk.base.utils.NetWorkUtil;
import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.entity.SystemBase;

public class SystemBaseFactory {
	private static BaseInfoUtil mBaseInfoUtil;
	private static NetWorkUtil mNetWorkUtil;
	private static Context mContext;
	private static SystemBaseFactory mInstance;
	private static CreateSystemBaseFinishListener mCreateBaseFinishListener;
	private static SystemBase base;
	private static final String OS = "Android";
	private static final String SDKVERSION = "1.1.0";
	private static final String OSVERSION = "Android " + Build.VERSION.RELEASE;
	private static final String MODELNAME = Build.MODEL;

	private synchronized static SystemBaseFactory getInstance() {
		if (mInstance == null) {
			mInstance = new SystemBaseFactory();
		}
		return mInstance;
	}

	public static void makeSystemBaseInfo(Context context,
			CreateSystemBaseFinishListener createBaseFinishListener) {

		mContext = context;

		mCreateBaseFinishListener = createBaseFinishListener;

		if (mBaseInfoUtil == null) {
			mBaseInfoUtil = new BaseInfoUtil(mContext);
		}
		if (mNetWorkUtil == null) {
			mNetWorkUtil = new NetWorkUtil(mContext);
		}
		getInstance().createBaseInfo();
	}

	private void createBaseInfo() {

		// A new object on each call, so objects handed to earlier listeners are not modified here.
		base = new Base();
		base.setNt(mNetWorkUtil.getNetworkType());
		base.setCarrier(mNetWorkUtil.getSimOperatorInfo());
		base.setIp(mNetWorkUtil.getIp());
		base.setOs(OS);
		base.setOv(OSVERSION);
		base.setSv(SDKVERSION);
		// Element 0 is stored as sh and element 1 as sw.
		String[] whArray = mBaseInfoUtil.getWidthAndHight();
		base.setSh(whArray[0]);
		base.setSw(whArray[1]);
		base.setLang(mBaseInfoUtil.getLanguage());
		// The country comes from the configuration locale of the latest context, not from the
		// helper utilities.
		base.setCountry(mContext.getResources().getConfiguration().locale
				.getCountry());
		base.setAn(mBaseInfoUtil.getApplicationName());
		base.setAv(mBaseInfoUtil.getVersionName());
		base.setTz(mBaseInfoUtil.getTimeZone());

		// Stored as "1" when the root check returns true, otherwise "0".
		base.setJb(mBaseInfoUtil.isRoot() ? "1" : "0");
		base.setBid(mContext.getPackageName());
		base.setDm(MODELNAME);
		base.setUUID(mBaseInfoUtil.getOnly());
		mCreateBaseFinishListener.onFinished(base);
	}

	/**
	 * 创建基本信息监听
	 */
	public interface CreateSystemBaseFinishListener {
		public void onFinished(SystemBase base);
	}
}
