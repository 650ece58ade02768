/*
 * Holds seven strings, from userid to region, each with a setter, and sets the inherited access
 * key once on construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class AddPickupParams extends BaseParam {
	private String userid;
	private String rname;
	private String contactphone;
	private String detail;
	private String pca;
	private String isdefault;
	private String region;

	public AddPickupParams(){
		// The list comes from the class itself, so the key is the same whatever fields are set
		// afterwards.
		List<String> list = CommonUtils.getParams(AddPickupParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setPca(String pca) {
		this.pca = pca;
	}

	/**
	 * isdefault is stored as the caller's string, with no check on its value.
	 */
	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
