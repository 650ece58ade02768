package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * A province of active/GetPCA, its cities in list and their counties in theirs. MainActivity only
 * stores the list as JSON (prefs "num", key "plist") for the address picker, so the fields are
 * what must survive that round trip.
 */
public class PList {

    private String name;
    private List<PList> list;

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself; null when unset, so walk the levels with a null check.
     */
    public List<PList> getList() {
        return list;
    }
}
