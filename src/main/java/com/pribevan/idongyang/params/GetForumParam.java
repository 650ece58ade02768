/*
 * Holds page, region and fid strings beside an access key set when the object is created.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetForumParam extends BaseParam {
	private String page;
	private String region;
	private String fid;

	public GetForumParam(){
		// Field values never enter the key, which comes from the class and the access time.
		List<String> list = CommonUtils.getParams(GetForumParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
}
