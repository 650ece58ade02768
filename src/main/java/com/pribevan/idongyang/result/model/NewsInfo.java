/*
 * News list item whose fields follow the sample payload in the class comment, plus a piclist of
 * strings and a local read flag that starts false; every field has a plain getter and setter.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * 资讯列表数据结构
 */
public class NewsInfo {
    /**
     * linkurl : ddddddddddddddddddddd
     * newid : 2006
     * region : 0
     * addtime : 2016-01-11 12:17:44
     * top : 0
     * tag : 推荐文章
     * type : 0
     * title : 毕马转让书店第三方啊士大
     * watchcount : 0
     * commentcount : 0
     */
    private boolean read = false;
    private String linkurl;
    private int newid;
    private int region;
    /**
     * Kept as text; the sample shows a date and time string, and nothing here parses it.
     */
    private String addtime;
    /**
     * Int flag; its value in the sample is 0.
     */
    private int top;
    private String tag;
    private int type;
    private String title;
    private int watchcount;
    private int commentcount;

    /**
     * Not part of the sample payload; it is null until setPiclist is called, so callers should
     * check before iterating.
     */
    private List<String> piclist;

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<String> getPiclist() {
        return piclist;
    }

    public void setPiclist(List<String> piclist) {
        this.piclist = piclist;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNewid() {
        return newid;
    }

    public void setNewid(int newid) {
        this.newid = newid;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWatchcount() {
        return watchcount;
    }

    public void setWatchcount(int watchcount) {
        this.watchcount = watchcount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    /**
     * read starts false from its initializer and changes only through setRead.
     */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
