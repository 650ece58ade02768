/*
 * Adds one list of BBSListInfo entries, named sectionlist, to what BaseResult carries; it is null
 * until set.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.BBSListInfo;

import java.util.List;

public class GetSectionListResult extends BaseResult {

    private List<BBSListInfo> sectionlist;

    public List<BBSListInfo> getSectionlist() {
        return sectionlist;
    }

    public void setSectionlist(List<BBSListInfo> sectionlist) {
        this.sectionlist = sectionlist;
    }
}
