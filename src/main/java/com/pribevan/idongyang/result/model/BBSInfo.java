/*
 * A read-only section record: name, fid and picpath, with fid 0 when never written.
 */
package com.pribevan.idongyang.result.model;

/**
 * A forum section.
 */
public class BBSInfo {

    private String name;
    private int fid;
    private String picpath;

    public String getName() {
        return name;
    }

    public int getFid() {
        return fid;
    }

    public String getPicpath() {
        return picpath;
    }
}
