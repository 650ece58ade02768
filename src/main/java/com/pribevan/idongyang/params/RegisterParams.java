/*
 * Carries region, phone, vcode and password for a sign-up request, with its access key set in the
 * constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class RegisterParams extends BaseParam {
	private String region;
	private String phone;
	private String vcode;
	private String password;

	public RegisterParams(){
		// getParams receives RegisterParams.class rather than this, so the key ignores the values
		// set later.
		List<String> list = CommonUtils.getParams(RegisterParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
