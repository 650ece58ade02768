/*
 * Holds openid, type, userid and phone strings, set through setters after the constructor has
 * fixed the access key.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class BindAccountParam extends BaseParam {
	private String openid;
	private String type;
	private String userid;
	private String phone;

	public BindAccountParam(){
		// Only the class and the access time feed the key, so field values play no part in it.
		List<String> list = CommonUtils.getParams(BindAccountParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
