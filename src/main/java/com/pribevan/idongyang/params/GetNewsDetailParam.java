/*
 * Holds newid and userid strings and sets the inherited access key once when built.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetNewsDetailParam extends BaseParam {
	private String newid;
	private String userid;

	public GetNewsDetailParam(){
		// The key uses the class and the access time, not field values.
		List<String> list = CommonUtils.getParams(GetNewsDetailParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
