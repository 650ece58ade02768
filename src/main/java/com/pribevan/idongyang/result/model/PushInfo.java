package com.pribevan.idongyang.result.model;

/**
 * The payload of a push message: type 1 news, 2 special.
 */
public class PushInfo {

    /**
     * 1 means news and 2 means special. Any other value matches neither.
     */
    private int type;
    private String id;
    private String tag;
    private String content;

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }
}
