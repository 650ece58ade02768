package com.pribevan.idongyang.result.model;

import com.pribevan.idongyang.params.BaseParam;
import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * The params of my activity list; it lives in the model package, where MyActivity imports it.
 */
public class GetMyActiveListParams extends BaseParam {
	private String page;
	private String region;
	private String userid;

	public GetMyActiveListParams(){
		// Passes GetMyActiveListParams.class like the params classes do; the key is fixed here,
		// before page, region or userid are set.
		List<String> list = CommonUtils.getParams(GetMyActiveListParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
