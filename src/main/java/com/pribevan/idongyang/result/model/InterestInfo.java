/*
 * Read-only interest post data; hascollection is an int, not a boolean, returned as is.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * An interest post.
 */
public class InterestInfo {

    /**
     * Null when never written; the getter returns this list itself, not a copy.
     */
    private List<String> piclist;
    private int hascollection;
    private String title;
    private int commentcount;
    private String nickname;
    private String addtime;

    public List<String> getPiclist() {
        return piclist;
    }

    public int getHascollection() {
        return hascollection;
    }

    public String getTitle() {
        return title;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddtime() {
        return addtime;
    }
}
