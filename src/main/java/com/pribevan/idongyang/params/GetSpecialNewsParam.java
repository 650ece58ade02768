/*
 * Carries a specialid and a page value for a news request. The constructor stamps the accesskey
 * from this class and the inherited access time.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetSpecialNewsParam extends BaseParam {
	private String specialid;
	private String page;

    /**
     * Both fields are still null here, so the key reflects only the class and the time.
     */
    public GetSpecialNewsParam(){
        List<String> params = CommonUtils.getParams(GetSpecialNewsParam.class);
        setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
    }

    public String getPage() {
		return page;
	}
	/**
	 * The page is held as a String and passed on as given, with no check that it is numeric.
	 */
	public void setPage(String page) {
		this.page = page;
	}
	
	public String getSpecialid() {
		return specialid;
	}

	public void setSpecialid(String specialid) {
		this.specialid = specialid;
	}
}
