/*
 * Holds phone, type and region strings on top of an access key set in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetCodeParams extends BaseParam {
	private String phone;
	private String type;
	private String region;

	public GetCodeParams(){
		// Computed before any field is set, so phone and type play no part in the key.
		List<String> list = CommonUtils.getParams(GetCodeParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
