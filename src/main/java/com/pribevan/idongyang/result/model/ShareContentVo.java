/*
 * Carries what a share sends: a title, a description, an image URL and a link. Unlike most
 * response models beside it, every field has both a getter and a setter, so a caller can fill one
 * in field by field.
 */
package com.pribevan.idongyang.result.model;

/**
 * What a share sends.
 */
public class ShareContentVo {

    private String title;
    private String description;
    private String img_url;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
