/*
 * Carries a userid, a sections string and a region for a request. The constructor sets accesskey
 * from this class and the access time recorded by BaseParam.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class SaveUserSectiosParam extends BaseParam {
	private String userid;
	private String sections;
	private String region;
	
	/**
	 * No field values take part in the key, since all three are still null when it is computed.
	 */
	public SaveUserSectiosParam(){
		List<String> params = CommonUtils.getParams(SaveUserSectiosParam.class);
	    setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
	}
	
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getSections() {
		return sections;
	}
	/**
	 * The sections value is stored exactly as given, as one string.
	 */
	public void setSections(String sections) {
		this.sections = sections;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	

}
