package com.pribevan.idongyang.result.model;

/**
 * One of my comments and the item it is on: type 1 news, 2 interest.
 */
public class CommentInfo {

    private String addtime;
    private String content;
    private String title;
    private String tag;
    /**
     * As in CollectionInfo, only 1 and 2 are named; an unset type reads 0 and fits neither.
     */
    private int type;
    private int comment_id;

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public int getComment_id() {
        return comment_id;
    }
}
