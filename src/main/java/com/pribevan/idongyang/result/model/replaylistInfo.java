/*
 * Holds one reply to a news comment: its id, author, content, time and like count. likecount and
 * praise have setters, so the client can mark a like and change the count on the reply itself.
 * SpecialCommentReply extends this class and adds praising.
 */
package com.pribevan.idongyang.result.model;

/**
 * A reply to a news comment; praise is kept by the client.
 */
public class replaylistInfo {

    private int id;
    private int userid;
    private String nickname;
    private String content;
    private String addtime;
    private int likecount;
    private boolean praise;

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }
}
