/*
 * Holds the userid, activeid, region, pickupid and paytype for an order request, each with a
 * setter and no getter. The constructor computes accesskey from this class and the access time
 * stamped by BaseParam, before any of these values exist.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 商家活动（下单）
 */
public class ShopActivityOrderParam extends BaseParam {
	private String userid, activeid, region, pickupid, paytype;

	/**
	 * Java's constructor order guarantees that accesstime is set before this line reads it. The
	 * key stays as computed here, whatever setters run later.
	 */
	public ShopActivityOrderParam(){
		List<String> list = CommonUtils.getParams(ShopActivityOrderParam.class);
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
	public void setPickupid(String pickupid) {
		this.pickupid = pickupid;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

}
