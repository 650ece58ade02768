/*
 * Same fields as ReplayCommentParamL minus userid: type, commentid, content and newsid, keyed in
 * the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ReplayCommentParamNL extends BaseParam {
	private String type;
	private String commentid;
	private String content;
	private String newsid;

	public ReplayCommentParamNL(){
		// Each param class passes its own class literal here, so a copy of this constructor in a
		// new class must change that literal as well.
		List<String> list = CommonUtils.getParams(ReplayCommentParamNL.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
}
