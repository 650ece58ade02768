package com.pribevan.idongyang.result.model;

import com.pribevan.idongyang.result.BaseResult;

/**
 * The app as a web page asks for it.
 */
public class PageState extends BaseResult {

    /**
     * Setter only; as a BaseResult it also carries a code and message.
     */
    private String appid;

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
