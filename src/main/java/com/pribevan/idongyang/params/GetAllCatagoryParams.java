/*
 * Holds a single region string and sets the inherited access key from the class and the access
 * time on construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetAllCatagoryParams extends BaseParam {
	private String region;

	public GetAllCatagoryParams(){
		List<String> list = CommonUtils.getParams(GetAllCatagoryParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
