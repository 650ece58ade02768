/*
 * Holds openid, nickname, type and region, all as Strings, with an access key set once at
 * construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ThirdParam extends BaseParam {
	private String openid;
	private String nickname;
	private String type;
	private String region;

	public ThirdParam(){
		List<String> list = CommonUtils.getParams(ThirdParam.class);
		// getParams takes ThirdParam.class, not this object, so no field value set later reaches
		// the key.
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
