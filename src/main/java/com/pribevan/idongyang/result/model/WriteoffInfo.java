/*
 * One row of the write-off list, holding a user id, avatar, nickname, state and time; it exposes
 * getters only and has no setters.
 */
package com.pribevan.idongyang.result.model;

/**
 * 描述：核销列表
 */
public class WriteoffInfo {

    private int userid;
    private String avatarurl;
    private String nickname;
    private int state;
    private String time;

    public int getUserid() {
        return userid;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public String getNickname() {
        return nickname;
    }

    public int getState() {
        return state;
    }

    public String getTime() {
        return time;
    }


}
