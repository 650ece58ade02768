/*
 * Holds eight strings, id among them, each written by its own setter, with the inherited access
 * key set once at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class EditPickupParams extends BaseParam {
	private String rname;
	private String contactphone;
	private String detail;
	private String pca;
	private String id;
	private String isdefault;
	private String userid;
	private String region;

	public EditPickupParams(){
		// The key depends on the class and the access time only; a field left unset stays null
		// rather than taking a default.
		List<String> list = CommonUtils.getParams(EditPickupParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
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

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * isdefault is kept as the caller's string, without any check.
	 */
	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
