/*
 * Carries a region for a request that lists more services. The constructor fills accesskey from
 * this class and the access time stamped at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 获取生活服务更多
 */
public class GetMoreServiceParam extends BaseParam{
	private String region;

    /**
     * Runs once per object, so a reused instance keeps the key from its original creation time.
     */
    public GetMoreServiceParam(){
		List<String> params = CommonUtils.getParams(GetMoreServiceParam.class);
	    setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	
}
