/*
 * Holds only type for an upload request, plus the access key computed in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class UploadParam extends BaseParam {
	private String type;

	public UploadParam(){
		List<String> list = CommonUtils.getParams(UploadParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setType(String type) {
		this.type = type;
	}
}
