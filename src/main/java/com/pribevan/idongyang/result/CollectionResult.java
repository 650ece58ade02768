/*
 * Adds a list of CollectionInfo entries and an int havemore to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.CollectionInfo;

import java.util.List;

public class CollectionResult extends BaseResult {

    /**
     * An int, so it reads 0 whenever it was never set.
     */
    private int havemore;
    /**
     * Null until set.
     */
    private List<CollectionInfo> collectionlist;

    public List<CollectionInfo> getCollectionlist() {
        return collectionlist;
    }

    public void setCollectionlist(List<CollectionInfo> collectionlist) {
        this.collectionlist = collectionlist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
