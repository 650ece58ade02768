/*
 * Wraps a single userid for a count request and signs itself at construction from this class and
 * the access time.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetCountParam extends BaseParam{
	private String userid;

    /**
     * Because BaseParam's constructor runs first, accesstime is already set when getAccessKey
     * receives it.
     */
    public GetCountParam(){
		List<String> list = CommonUtils.getParams(GetCountParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
