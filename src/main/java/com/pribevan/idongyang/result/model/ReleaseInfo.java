/*
 * Holds one of the user's posts: its id, title, picture list, comment count and add time. It has
 * getters only, so callers read it and never change it through this class.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * One of my posts.
 */
public class ReleaseInfo {

    private int id;
    private List<String> piclist;
    private String title;
    private int commentcount;
    private String addtime;

    public int getId() {
        return id;
    }

    public List<String> getPiclist() {
        return piclist;
    }

    public String getTitle() {
        return title;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public String getAddtime() {
        return addtime;
    }
}
