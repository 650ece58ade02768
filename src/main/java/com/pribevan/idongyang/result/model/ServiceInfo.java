package com.pribevan.idongyang.result.model;

/**
 * A life service: a web page, a tel: link or "zjnews".
 */
public class ServiceInfo {

    private String logourl;
    private String title;
    /**
     * This is a web page URL, a tel: link or the literal "zjnews", so callers must branch on its
     * form.
     */
    private String linkurl;

    public String getLogourl() {
        return logourl;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
