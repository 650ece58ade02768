/*
 * Holds one comment on a special together with its replies. The server's fields (id, author,
 * avatar, content, time, like count and reply list) come with getters. likecount, praise and
 * showAll also have setters, so the client can update a comment in place; praising has only a
 * getter.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * A comment on a special with its replies; praise, praising and showAll are kept by the client.
 */
public class SpecialCommentInfo {

    private int id;
    private int userid;
    private String nickname;
    private String avatarurl;
    private String content;
    private String addtime;
    private int likecount;
    /**
     * Each reply is a SpecialCommentReply, which is a news comment reply plus its own praising
     * flag.
     */
    private List<SpecialCommentReply> replaylist;
    private boolean praise;
    private boolean praising;
    private boolean showAll;

    public int getId() {
        return id;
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

    public String getContent() {
        return content;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getLikecount() {
        return likecount;
    }

    /**
     * A setter for the count and another for praise let a like change both the shown number and
     * the flag on this object.
     */
    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public List<SpecialCommentReply> getReplaylist() {
        return replaylist;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isPraising() {
        return praising;
    }

    public boolean isShowAll() {
        return showAll;
    }

    /**
     * showAll is false until a caller sets it, since a boolean field starts false.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }
}
