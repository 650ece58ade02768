/*
 * Holds an activeid and region for a detail request and signs itself at construction from this
 * class and the inherited access time.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 商家活动详情
 */
public class ShopAcDetailParam extends BaseParam{
	String activeid;
	String region;

    /**
     * The key is fixed before any setter runs, so later values do not affect it.
     */
    public ShopAcDetailParam(){
		List<String> list = CommonUtils.getParams(ShopAcDetailParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}
	
	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	
}
