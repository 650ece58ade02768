/*
 * Holds region and userid strings and sets the inherited access key once in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ManageActiveCountParams extends BaseParam {
	private String region;
	private String userid;

	public ManageActiveCountParams(){
		// Only the class and the access time go into the key.
		List<String> list = CommonUtils.getParams(ManageActiveCountParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
