/*
 * Gathers the title, content, picture ids, region, user id, typeid and fid for a post request. The
 * constructor computes accesskey once from this class and the access time that BaseParam stamped.
 * The setters afterwards only fill fields and never touch the key, so a caller builds the object
 * first and then sets each value before sending.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 发表帖子
 */
public class SendPostParam extends BaseParam{
	//标题
	private String title;
	//内容
	private String content;
	//图片ID列表
	private String picids;
	//地区ID
	private String region;
	//用户id
	private String userid;
	//版块ID
	private String typeid;
	private String fid;
    /**
     * BaseParam's constructor has already set accesstime, so getAccesstime() is non-null here. The
     * list passed on comes from this class alone.
     */
    public SendPostParam(){
		List<String> list = CommonUtils.getParams(SendPostParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPicids() {
		return picids;
	}
	/**
	 * Holds the picture ids as a single string, unchanged.
	 */
	public void setPicids(String picids) {
		this.picids = picids;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getTypeid() {
		return typeid;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	
	
}
