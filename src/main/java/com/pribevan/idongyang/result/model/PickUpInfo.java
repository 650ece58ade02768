/*
 * An address record with id and isdefault read-only and name, contactphone, pca and detail
 * editable in place.
 */
package com.pribevan.idongyang.result.model;

import java.io.Serializable;

/**
 * A pickup address; isdefault 0 is the default one. Serializable: it goes in Intents.
 */
public class PickUpInfo implements Serializable {

    /**
     * All fields are int or String, both serializable, so the whole record survives Java
     * serialization as is.
     */
    private int id;
    private int isdefault;
    private String name;
    private String contactphone;
    private String pca;
    private String detail;

    public int getId() {
        return id;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public String getName() {
        return name;
    }

    /**
     * The setters leave id and isdefault untouched, so an edited copy still carries the original
     * id.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getContactphone() {
        return contactphone;
    }

    public void setContactphone(String contactphone) {
        this.contactphone = contactphone;
    }

    public String getPca() {
        return pca;
    }

    public void setPca(String pca) {
        this.pca = pca;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
