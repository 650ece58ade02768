/*
 * Carries region, userid and content for a suggestion, with the access key fixed in the
 * constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class SuggestionParam extends BaseParam {
	private String region;
	private String userid;
	private String content;

	public SuggestionParam(){
		List<String> list = CommonUtils.getParams(SuggestionParam.class);
		// The key is computed before any setter runs, from the class alone, not from content.
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
