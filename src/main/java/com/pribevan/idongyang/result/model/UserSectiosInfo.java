/*
 * Holds one forum section the user follows: its picture path, name, fid and post counts. Picture
 * path, name and fid have setters, so a caller can fill or change them. The three counts
 * (todayposts, threads and posts) can only be read here.
 */
package com.pribevan.idongyang.result.model;

/**
 * A forum section the user follows.
 */
public class UserSectiosInfo {

    private String picpath;
    private String name;
    private int todayposts;
    private int threads;
    private int posts;
    private int fid;

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTodayposts() {
        return todayposts;
    }

    public int getThreads() {
        return threads;
    }

    public int getPosts() {
        return posts;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }
}
