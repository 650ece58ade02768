/*
 * Holds region, userid and id strings, with the inherited access key fixed at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class DelPickupParams extends BaseParam {
	private String region;
	private String userid;
	private String id;

	public DelPickupParams(){
		// The key comes from the class and the access time, before any setter can run.
		List<String> list = CommonUtils.getParams(DelPickupParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setId(String id) {
		this.id = id;
	}
}
