/*
 * Feed item data: every field is read-only except read, the only one with a setter.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * An item of the home feed; read is kept by the client.
 */
public class Info {

    private int type;
    private int infointroid;
    private String tag;
    private String linkurl;
    private String title;
    private String addtime;
    /**
     * getPiclist hands out this list itself; it is null if never written.
     */
    private List<String> piclist;
    private int commentcount;
    private int watchcount;
    /**
     * Starts false in every new object unless written, so a freshly built Info carries no earlier
     * read mark.
     */
    private boolean read;

    public int getType() {
        return type;
    }

    public int getInfointroid() {
        return infointroid;
    }

    public String getTag() {
        return tag;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getTitle() {
        return title;
    }

    public String getAddtime() {
        return addtime;
    }

    public List<String> getPiclist() {
        return piclist;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public int getWatchcount() {
        return watchcount;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
