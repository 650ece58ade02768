/*
 * Holds the newid and region for a share request. The constructor sets the accesskey from this
 * class and the creation time inherited from BaseParam.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 分享操作
 */
public class DoshareParamNL extends BaseParam{
	private String newid;
	private String region;
	
	/**
	 * The key is computed before newid or region can be set, so it does not depend on them.
	 */
	public DoshareParamNL(){
		List<String> params = CommonUtils.getParams(DoshareParamNL.class);
	    setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
	}
	
	public String getNewid() {
		return newid;
	}
	public void setNewid(String newid) {
		this.newid = newid;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}

}
