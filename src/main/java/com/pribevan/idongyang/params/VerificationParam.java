/*
 * Holds the muserid, a qrcode and a region for a request. The constructor computes accesskey from
 * this class and the access time that BaseParam recorded.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 核销
 */
public class VerificationParam extends BaseParam {
	private String muserid, qrcode, region;

    /**
     * The key is produced once here, before setQrcode or the other setters can supply values.
     */
    public VerificationParam(){
		List<String> list = CommonUtils.getParams(VerificationParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}
	
	public void setMuserid(String muserid) {
		this.muserid = muserid;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public void setRegion(String region) {
		this.region = region;
	}

}
