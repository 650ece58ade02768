/*
 * Exposes three methods to JavaScript running in a WebView. Each one builds a result model, fills
 * its fields, and returns it serialized to a JSON string with Gson. Every response carries code 1
 * and the same success message. Only the user-state call branches, on the application-wide user
 * info.
 */
package com.pribevan.idongyang.utils;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.result.model.DeviceInfo;
import com.pribevan.idongyang.result.model.PageState;
import com.pribevan.idongyang.result.model.UserState;

/**
 * 页面say APP的处理
 * 
 * 如有new方式，在此处理
 */

public class JSBrigeInterface {

	// 获取终端设备信息【deviceid:设备ID；devicetype:设备类型 1：android 2：ios】
	@JavascriptInterface
	public String getDeviceInfo() {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDeviceid(CommonUtils.getMac());
		deviceInfo.setDevicetype(1);
		deviceInfo.setMessage("请求成功");
		deviceInfo.setCode(1);
		// A new Gson is created on each call; the returned string is what the page script receives
		// as the call's value.
		Gson gson = new Gson();
		String json = gson.toJson(deviceInfo);
		return json;
	}

	// 获取手机应用信息【appid:应用ID】
	@JavascriptInterface
	public String getPageState() {
		PageState pageState = new PageState();
		pageState.setAppid(CommonUtils.getappid());
		pageState.setMessage("请求成功");
		pageState.setCode(1);
		Gson gson = new Gson();
		String json = gson.toJson(pageState);
		return json;
	}

	// 获取用户状态【login：0 未登录 1 登录】
	@JavascriptInterface
	public String getUserState() {
		UserState userState = new UserState();
		// A user id of zero or below counts as logged out; in that case userid is never set and
		// phone is sent as null.
		if (MyApplication.mUserInfo.getUserid() > 0) {
			userState.setLogin(1);
			userState.setUserid(MyApplication.mUserInfo.getUserid());
			userState.setPhone(MyApplication.mUserInfo.getPhone());
		} else {
			userState.setLogin(0);
			userState.setPhone(null);
		}
		userState.setMessage("请求成功");
		userState.setCode(1);
		Gson gson = new Gson();
		String json = gson.toJson(userState);
		return json;
	}

}
