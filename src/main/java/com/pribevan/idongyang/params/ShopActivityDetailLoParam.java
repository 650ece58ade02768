/*
 * Carries a userid, activeid and region for a detail request. The constructor fills accesskey from
 * this class and the access time set by BaseParam.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 登录状态商家活动
 */
public class ShopActivityDetailLoParam extends BaseParam{
	String userid;
	String activeid;
	String region;

    /**
     * The three fields are null while the key is built, so only the class and the time feed into
     * it.
     */
    public ShopActivityDetailLoParam(){
		List<String> list = CommonUtils.getParams(ShopActivityDetailLoParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	
}
