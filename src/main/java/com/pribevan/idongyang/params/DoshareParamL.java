/*
 * Holds newid, userid and region strings with an access key fixed by the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class DoshareParamL extends BaseParam {
	private String newid;
	private String userid;
	private String region;

	public DoshareParamL(){
		// The list passed to getAccessKey is derived from the class, so setting fields later
		// leaves the key as it was.
		List<String> list = CommonUtils.getParams(DoshareParamL.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
