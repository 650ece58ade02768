/*
 * Holds postid and userid strings beside an access key fixed by the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetInterDetailParam extends BaseParam {
	private String postid;
	private String userid;

	public GetInterDetailParam(){
		// Fields set afterwards do not alter the key, which is built from the class and the access
		// time.
		List<String> list = CommonUtils.getParams(GetInterDetailParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
