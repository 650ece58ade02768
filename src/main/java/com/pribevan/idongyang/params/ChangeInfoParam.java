/*
 * Carries a user id, avatar id and nickname for a profile update request. The constructor signs
 * the object from its class and the access time that BaseParam stamps.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 修改个人资料
 */
public class ChangeInfoParam extends BaseParam {
	
	String userid;
	String avatarid;
	String nickname;

    /**
     * Runs after BaseParam has set accesstime, so the key uses that moment. Later setter calls
     * leave the key unchanged.
     */
    public ChangeInfoParam(){
		List<String> params = CommonUtils.getParams(ChangeInfoParam.class);
	    setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
	}
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getAvatarid() {
		return avatarid;
	}
	public void setAvatarid(String avatarid) {
		this.avatarid = avatarid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	
}
