/*
 * Holds userid, account, email and password strings, each set on its own, beside an access key
 * computed in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class BindDiscuzUserParam extends BaseParam {
	private String userid;
	private String account;
	private String email;
	private String password;

	public BindDiscuzUserParam(){
		// The key is done before password or any other field is set, so changing them later does
		// not alter it.
		List<String> list = CommonUtils.getParams(BindDiscuzUserParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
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
}
