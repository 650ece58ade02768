package com.pribevan.idongyang.result;

/**
 * The link a shared news item points to.
 */
public class GetShareResult extends BaseResult {

    /**
     * Null until set; check it before building the share.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
