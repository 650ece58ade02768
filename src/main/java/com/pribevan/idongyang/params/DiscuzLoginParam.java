/*
 * Holds account, email, password and region strings, each with a setter, plus an access key set
 * when the object is built.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class DiscuzLoginParam extends BaseParam {
	private String account;
	private String email;
	private String password;
	private String region;

	public DiscuzLoginParam(){
		// The key is computed before any of these fields is filled, so none of their values is
		// part of it.
		List<String> list = CommonUtils.getParams(DiscuzLoginParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
