/*
 * Holds page and region for a shop info request; page is a String, so it is set as text, for
 * example "1".
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ShopInfoParam extends BaseParam {
	private String page;
	private String region;

	public ShopInfoParam(){
		List<String> list = CommonUtils.getParams(ShopInfoParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
