/*
 * Read-only collected-item data; the getters return title, tag, type and collection_id as held,
 * and type is not checked against any set of values.
 */
package com.pribevan.idongyang.result.model;

/**
 * A collected item: type 1 news, 2 interest.
 */
public class CollectionInfo {

    private String title;
    private String tag;
    private int type;
    private int collection_id;

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public int getCollection_id() {
        return collection_id;
    }
}
