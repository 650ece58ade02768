/*
 * Holds one user signed up for an activity: nickname, time, avatar URL and an int state whose
 * values nothing here defines.
 */
package com.pribevan.idongyang.result.model;

/**
 * A user signed up for an activity.
 */
public class Userlist {

    private String nickname;
    private String time;
    private String avatarurl;
    private int state;

    public String getNickname() {
        return nickname;
    }

    public String getTime() {
        return time;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public int getState() {
        return state;
    }
}
