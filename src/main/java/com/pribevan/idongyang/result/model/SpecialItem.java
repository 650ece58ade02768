/*
 * One entry of a special feed that holds either a news item or a comment, as chosen by type.
 */
package com.pribevan.idongyang.result.model;

public class SpecialItem {

	private int type;	// 0 新闻，1 评论
	/**
	 * Which of news and comment is filled depends on type; the class itself does not enforce this.
	 */
	private NewsInfo news;
	private SpecialCommentInfo comment;
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public NewsInfo getNews() {
		return news;
	}

	public void setNews(NewsInfo news) {
		this.news = news;
	}

	public SpecialCommentInfo getComment() {
		return comment;
	}

	public void setComment(SpecialCommentInfo comment) {
		this.comment = comment;
	}

}
