/*
 * Holds region and uid strings and sets the inherited access key once in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetSectionListParam extends BaseParam {
	private String region;
	private String uid;

	public GetSectionListParam(){
		// Field values never reach the key, which depends on the class and the access time.
		List<String> list = CommonUtils.getParams(GetSectionListParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
