/*
 * Forum list entry made of a named section, its fid and fup ints, a nested list of BBSInfo
 * subsections and a select flag; every field has a plain getter and setter.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * 描述：论坛列表数据结构
 */
public class BBSListInfo {
    private String name;
    private List<BBSInfo> subsectionlist;
    /**
     * Starts false and changes only through setSelect.
     */
    private boolean select;

    private int fid;

    private int fup;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BBSInfo> getSubsectionlist() {
        return subsectionlist;
    }

    public void setSubsectionlist(List<BBSInfo> subsectionlist) {
        this.subsectionlist = subsectionlist;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getFup() {
        return fup;
    }

    public void setFup(int fup) {
        this.fup = fup;
    }
}
