/*
 * Read-only coupon record: ids, texts, from_time and end_time as plain Strings, and a position as
 * two doubles.
 */
package com.pribevan.idongyang.result.model;

/**
 * A shop coupon.
 */
public class CouponsInfo {

    private int couponid;
    private int shopid;
    private String picurl;
    private String shopname;
    private String name;
    private String content;
    /**
     * Both times are Strings, so this class neither parses nor compares them.
     */
    private String from_time;
    private String end_time;
    /**
     * latiude and longitude read 0.0 if never written, which is a valid coordinate, so zero alone
     * does not mean missing.
     */
    private double latiude;
    private double longitude;

    public int getCouponid() {
        return couponid;
    }

    public int getShopid() {
        return shopid;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getShopname() {
        return shopname;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getFrom_time() {
        return from_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public double getLatiude() {
        return latiude;
    }

    public double getLongitude() {
        return longitude;
    }
}
