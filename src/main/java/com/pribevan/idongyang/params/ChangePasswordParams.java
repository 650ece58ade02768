/*
 * Holds type, userid, password and vcode strings, with an access key that the constructor fixes
 * before any of them is set.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ChangePasswordParams extends BaseParam {
	private String type;
	private String userid;
	private String password;
	private String vcode;

	public ChangePasswordParams(){
		// getParams sees only the class, so the key stays the same for every combination of field
		// values.
		List<String> list = CommonUtils.getParams(ChangePasswordParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}
}
