/*
 * A mutable block of a post being written: every field has a getter and a setter, and nothing ties
 * the fields together.
 */
package com.pribevan.idongyang.result.model;

import java.io.File;

/**
 * A block of a forum post being written: text (type 0) or an uploaded picture (type 1).
 */
public class AddItem {

    private int type;
    private String content;
    private File file;
    /**
     * height and width start at 0 and stay so until set; nothing here checks their range.
     */
    private int height;
    private int width;
    private int id;
    private String url;

    public int getType() {
        return type;
    }

    /**
     * Changing type clears nothing: a block switched from 0 to 1 keeps its old content until the
     * caller resets it.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
