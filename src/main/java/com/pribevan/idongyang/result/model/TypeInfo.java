package com.pribevan.idongyang.result.model;

/**
 * A thread type of a forum section.
 */
public class TypeInfo {

    private String name;
    /**
     * typeid identifies the type. name is its label.
     */
    private int typeid;

    public String getName() {
        return name;
    }

    public int getTypeid() {
        return typeid;
    }
}
