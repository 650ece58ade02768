/*
 * Holds activeid, muserid, region, type and page as strings, each written by a setter after the
 * access key is already set.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ActiveUserListParams extends BaseParam {
	private String activeid;
	private String muserid;
	private String region;
	private String type;
	private String page;

	public ActiveUserListParams(){
		// getParams receives the class, not this object, so the key cannot reflect field values,
		// and unset fields stay null.
		List<String> list = CommonUtils.getParams(ActiveUserListParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}

	public void setMuserid(String muserid) {
		this.muserid = muserid;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
