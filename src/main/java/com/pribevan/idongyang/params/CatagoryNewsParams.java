/*
 * Holds page, region and catagoryid strings with an access key set once when the object is
 * created.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class CatagoryNewsParams extends BaseParam {
	private String page;
	private String region;
	private String catagoryid;

	public CatagoryNewsParams(){
		// The key's inputs are the class and the inherited access time, and the fields start null.
		List<String> list = CommonUtils.getParams(CatagoryNewsParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setCatagoryid(String catagoryid) {
		this.catagoryid = catagoryid;
	}
}
