/*
 * Read-only article data: title, introduction, content, hascollection, commentcount and addtime,
 * none settable from outside.
 */
package com.pribevan.idongyang.result.model;

/**
 * A news article; content is HTML.
 */
public class NewInfo {

    private String title;
    private String introduction;
    private String content;
    /**
     * An int returned untouched; callers decide what its values mean.
     */
    private int hascollection;
    private int commentcount;
    private String addtime;

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getContent() {
        return content;
    }

    public int getHascollection() {
        return hascollection;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public String getAddtime() {
        return addtime;
    }
}
