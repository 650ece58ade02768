/*
 * Holds userid, region, activeid and paytype strings, each set one at a time, behind an access key
 * fixed at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ActiveOrderPayParams extends BaseParam {
	private String userid;
	private String region;
	private String activeid;
	private String paytype;

	public ActiveOrderPayParams(){
		// The key depends only on this class and the inherited access time, so later setters never
		// change it.
		List<String> list = CommonUtils.getParams(ActiveOrderPayParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
}
