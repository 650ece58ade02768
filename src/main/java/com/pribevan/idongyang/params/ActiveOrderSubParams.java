/*
 * Carries the user, region, payment type, pickup and active ids for an order request on top of the
 * common BaseParam fields. The constructor signs the request as soon as the object is created.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ActiveOrderSubParams extends BaseParam{
	private String userid;
	private String region;
	private String paytype;
	private String pickupid;
	private String activeid;
	
	public String getPickupid() {
		return pickupid;
	}
	public void setPickupid(String pickupid) {
		this.pickupid = pickupid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getActiveid() {
		return activeid;
	}
	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	/**
	 * BaseParam's constructor runs first, so getAccesstime() already returns the freshly formatted
	 * time. The key is built from this class and that time only, so values set later through the
	 * setters cannot change it.
	 */
	public ActiveOrderSubParams(){
		List<String> params = CommonUtils.getParams(ActiveOrderSubParams.class);
	    setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
	}
}
