/*
 * Carries userid, commentid, type, newsid and content for replying to a comment; every field is a
 * String, so ids are set as text.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ReplyCommentParam extends BaseParam {
	private String userid;
	private String commentid;
	private String type;
	private String newsid;
	private String content;

	public ReplyCommentParam(){
		List<String> list = CommonUtils.getParams(ReplyCommentParam.class);
		// The key comes from the class and getAccesstime() alone; values set afterwards do not
		// change it.
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
