/*
 * Carries a devicetype and region for a version request. The constructor signs the object from
 * this class and the access time inherited from BaseParam.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class VersionParam extends BaseParam {
	private String devicetype;
	private String region;

	/**
	 * Runs after BaseParam has formatted accesstime, so the key is tied to the moment of
	 * construction and not to the field values.
	 */
	public VersionParam(){
		List<String> params = CommonUtils.getParams(VersionParam.class);
	    setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
	}
	
	public String getDevicetype() {
		return devicetype;
	}
	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	
}
