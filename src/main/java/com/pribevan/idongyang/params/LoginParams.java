/*
 * Holds phone, vcode, region and password strings, each with a setter, plus an access key set when
 * the object is built.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class LoginParams extends BaseParam {
	private String phone;
	private String vcode;
	private String region;
	private String password;

	public LoginParams(){
		// The key is complete before any field is filled, so none of the fields changes it.
		List<String> list = CommonUtils.getParams(LoginParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
