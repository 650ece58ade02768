/*
 * Read-only comment record: addtime, content, userid, nickname and avatarurl, with userid as an
 * int that reads 0 when never written.
 */
package com.pribevan.idongyang.result.model;

/**
 * A comment on an interest post.
 */
public class InterestCommentList {

    private String addtime;
    private String content;
    private int userid;
    private String nickname;
    private String avatarurl;

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarurl() {
        return avatarurl;
    }
}
