/*
 * Holds the user record the backend returns on login, registration and binding. Every field has a
 * getter and a setter named after its key, so the record can be read from a response and also
 * changed or built by the client. It covers the user's ids, three social open ids, profile data,
 * the access token and its time, contact details, a forum administrator value and an app id.
 */
package com.pribevan.idongyang.result.model;

/**
 * The user the backend returns on login, registration and binding; keys are the field names.
 */
public class UserInfo {

    /**
     * userid and uid are two separate int fields; nothing in this class ties one to the other.
     */
    private int userid;
    /**
     * qq_openid, sina_openid and wx_openid each hold the id from one social login, and each is
     * null when nothing has set it.
     */
    private String qq_openid;
    private String sina_openid;
    private String wx_openid;
    private String nickname;
    private String avatarurl;
    /**
     * accesstoken and tokentime are plain strings; nothing here checks the token or parses the
     * time.
     */
    private String accesstoken;
    private String tokentime;
    private String region;
    private String addtime;
    private String phone;
    private String password;
    private String account;
    private String email;
    private int uid;
    /**
     * forumadministrator is an int rather than a boolean, and it is 0 when nothing has set it.
     */
    private int forumadministrator;
    private String appid;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public String getSina_openid() {
        return sina_openid;
    }

    public void setSina_openid(String sina_openid) {
        this.sina_openid = sina_openid;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(String wx_openid) {
        this.wx_openid = wx_openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getTokentime() {
        return tokentime;
    }

    public void setTokentime(String tokentime) {
        this.tokentime = tokentime;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getForumadministrator() {
        return forumadministrator;
    }

    public void setForumadministrator(int forumadministrator) {
        this.forumadministrator = forumadministrator;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
