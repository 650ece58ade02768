/*
 * Base for every request parameter object. It fixes a default appid and stamps the creation time
 * as accesstime. It also holds an accesskey, accesstoken and action that subclasses or callers
 * fill in. Most subclasses derive accesskey from accesstime in their constructors.
 */
package com.pribevan.idongyang.params;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseParam {
	/**
	 * Default value sent unless a caller replaces it with setAppid.
	 */
	private String appid = "zhebao_1.0";
	//查询时间
	private String accesstime;
	//加密秘钥
	private String accesskey;
	private String accesstoken;
	private String action;
	
	public BaseParam(){
		// Formats the local wall-clock time in the default time zone as a 19-character string,
		// year-month-day then 24-hour hours:minutes:seconds.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		accesstime = dataFormat.format(date);
	}
	
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getAccesstime() {
		return accesstime;
	}
	/**
	 * Changing the time here does not recompute an accesskey that a subclass constructor already
	 * derived from the old time.
	 */
	public void setAccesstime(String accesstime) {
		this.accesstime = accesstime;
	}
	public String getAccesskey() {
		return accesskey;
	}
	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}
	public String getAccesstoken() {
		return accesstoken;
	}
	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
