/*
 * Holds only a region string, with the inherited access key set in the constructor before region
 * can be set.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class AutoPicParam extends BaseParam {
	private String region;

	public AutoPicParam(){
		List<String> list = CommonUtils.getParams(AutoPicParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
