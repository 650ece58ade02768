/*
 * A mutable channel record with id, title and type; MyCatagoryList extends it and, as the fields
 * are private, can reach them only through these accessors.
 */
package com.pribevan.idongyang.result.model;

/**
 * A news channel.
 */
public class Catagorylist {

    private int id;
    private String title;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
