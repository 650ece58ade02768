/*
 * Read-only post summary: isimage, title, piclist, author, commentcount, dateline and pid.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * A post of a forum section.
 */
public class ForInfo {

    /**
     * An int kept apart from piclist; nothing here checks that the two agree.
     */
    private int isimage;
    private String title;
    /**
     * Null, not empty, if never written; getPiclist returns this same list, so changes made
     * through it land here.
     */
    private List<String> piclist;
    private String author;
    private int commentcount;
    private String dateline;
    private int pid;

    public int getIsimage() {
        return isimage;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getPiclist() {
        return piclist;
    }

    public String getAuthor() {
        return author;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public String getDateline() {
        return dateline;
    }

    public int getPid() {
        return pid;
    }
}
