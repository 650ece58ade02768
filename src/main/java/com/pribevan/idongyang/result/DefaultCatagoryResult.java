/*
 * Adds one list of MyCatagoryList entries to what BaseResult carries; the getter returns null if
 * the list was never set.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.MyCatagoryList;

import java.util.List;

public class DefaultCatagoryResult extends BaseResult {

    private List<MyCatagoryList> catagorylist;

    public List<MyCatagoryList> getCatagorylist() {
        return catagorylist;
    }

    public void setCatagorylist(List<MyCatagoryList> catagorylist) {
        this.catagorylist = catagorylist;
    }

}
