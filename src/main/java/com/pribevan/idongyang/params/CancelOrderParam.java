/*
 * Holds the user, active and region ids for an order cancellation request. The constructor
 * computes the accesskey from this class and the inherited access time.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 取消订单
 */
public class CancelOrderParam extends BaseParam{
	String userid;
	String activeid;
	String region;

    /**
     * The key is fixed at construction, before any setter runs.
     */
    public CancelOrderParam(){
		List<String> list = CommonUtils.getParams(CancelOrderParam.class);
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
