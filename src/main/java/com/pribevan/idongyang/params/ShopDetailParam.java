/*
 * Carries a shopid and region for a shop detail request. The constructor derives accesskey from
 * this class and the inherited creation time.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 商家详情
 */
public class ShopDetailParam extends BaseParam{
	String shopid;
	String region;

    /**
     * Both fields are still null at this point, so the key rests on the class and the time alone.
     */
    public ShopDetailParam(){
		List<String> list = CommonUtils.getParams(ShopDetailParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}
	
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	
}
