/*
 * Most fields are read-only; likecount, praise and open have setters, so a caller can update a
 * like count or an expanded state in place.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * A comment on a news item with its replies; praise, praising and open are kept by the client.
 */
public class InfoCommentList {

    private int id;
    private int userid;
    private String nickname;
    private String avatarurl;
    private String addtime;
    private String content;
    private int likecount;
    /**
     * replaylist is returned as the same list, and is null if never written.
     */
    private List<replaylistInfo> replaylist;
    private boolean praise;
    private boolean praising;
    private boolean open;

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

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public int getLikecount() {
        return likecount;
    }

    /**
     * Bare setter with no range check; a negative count is stored as given.
     */
    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public List<replaylistInfo> getReplaylist() {
        return replaylist;
    }

    public boolean isPraise() {
        return praise;
    }

    /**
     * Like likecount, a bare field write; the caller must keep the two in step.
     */
    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isPraising() {
        return praising;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
