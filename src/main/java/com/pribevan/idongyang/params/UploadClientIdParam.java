/*
 * Holds userid, clientid, type and region for uploading a client id; all are Strings that stay
 * null until set.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class UploadClientIdParam extends BaseParam {
	private String userid;
	private String clientid;
	private String type;
	private String region;

	public UploadClientIdParam(){
		List<String> list = CommonUtils.getParams(UploadClientIdParam.class);
		// Computed before the setters, the key depends on the class and the access time, not on
		// clientid.
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
