package com.pribevan.idongyang.result.model;

import com.pribevan.idongyang.result.BaseResult;

/**
 * The user as a web page asks for it: login 1 logged in, 0 not.
 */
public class UserState extends BaseResult {

    /**
     * 1 means logged in and 0 means not. The class has only setters, because it is filled and
     * answered, never read back here.
     */
    private int login;
    private int userid;
    private String phone;

    public void setLogin(int login) {
        this.login = login;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
