/*
 * Result wrapper for the response to a collect action; it adds a collection count and a
 * hascollection int to BaseResult, matching the JSON sample above the class.
 */
package com.pribevan.idongyang.result;

//{"result":200,"hascollection":1,"collectioncount":32,"msg":""}
public class doCollectionResult extends BaseResult{
    private int collectioncount;
    /**
     * Held as an int, not a boolean; the sample response gives it the value 1.
     */
    private int hascollection;

    public int getCollectioncount() {
        return collectioncount;
    }

    public void setCollectioncount(int collectioncount) {
        this.collectioncount = collectioncount;
    }

    public int getHascollection() {
        return hascollection;
    }

    public void setHascollection(int hascollection) {
        this.hascollection = hascollection;
    }
}
