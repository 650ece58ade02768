/*
 * Read-only activity data: ids, texts, counts and state flags, with charge as a double; no setter
 * or constructor sets anything, so only code writing private fields fills it.
 */
package com.pribevan.idongyang.result.model;

/**
 * An activity in the lists of activities.
 */
public class Activelsit {

    private int activeid;
    private String name;
    private String poster;
    private String times;
    private String address;
    private String imgurl;
    private int likecount;
    private int isfree;
    /**
     * A double, so a fee such as 12.5 keeps its fraction; it reads 0.0 when never written.
     */
    private double charge;
    /**
     * state, verificationstate, goodstate and needgoods are plain ints returned as they were
     * received; this class gives them no meaning.
     */
    private int state;
    private int verificationstate;
    private int goodstate;
    private int needgoods;

    public int getActiveid() {
        return activeid;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public String getTimes() {
        return times;
    }

    public String getAddress() {
        return address;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getLikecount() {
        return likecount;
    }

    public int getIsfree() {
        return isfree;
    }

    public double getCharge() {
        return charge;
    }

    public int getState() {
        return state;
    }

    public int getVerificationstate() {
        return verificationstate;
    }

    public int getGoodstate() {
        return goodstate;
    }

    public int getNeedgoods() {
        return needgoods;
    }
}
