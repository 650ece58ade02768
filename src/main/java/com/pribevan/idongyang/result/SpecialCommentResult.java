/*
 * Response holder that adds a page of special comments and an int havemore value to BaseResult;
 * both are stored through setters and read back through getters.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.SpecialCommentInfo;

import java.util.List;

public class SpecialCommentResult extends BaseResult {

	private List<SpecialCommentInfo> commentlist;
	/**
	 * Held as an int rather than a boolean, and it stays 0 until setHavemore is called.
	 */
	private int havemore;

	public List<SpecialCommentInfo> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(List<SpecialCommentInfo> commentlist) {
		this.commentlist = commentlist;
	}

	public int getHavemore() {
		return havemore;
	}

	public void setHavemore(int havemore) {
		this.havemore = havemore;
	}
	
}
