/*
 * Holds userid, region and tid strings beside an access key set in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class DelFourmParam extends BaseParam {
	private String userid;
	private String region;
	private String tid;

	public DelFourmParam(){
		// Field values set later never reach the key, which uses only the class and the access
		// time.
		List<String> list = CommonUtils.getParams(DelFourmParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
