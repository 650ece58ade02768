/*
 * Holds newid, page and type strings with an access key computed in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetInfoComParam extends BaseParam {
	private String newid;
	private String page;
	private String type;

	public GetInfoComParam(){
		// The key is set before any field, so the fields' values are not part of it.
		List<String> list = CommonUtils.getParams(GetInfoComParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setType(String type) {
		this.type = type;
	}
}
