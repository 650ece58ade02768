/*
 * Adds one list of TypeInfo entries, named typelist, to what BaseResult carries; it stays null
 * until set.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.TypeInfo;

import java.util.List;

public class GetThreadTypeResult extends BaseResult {

    private List<TypeInfo> typelist;

    public List<TypeInfo> getTypelist() {
        return typelist;
    }

    public void setTypelist(List<TypeInfo> typelist) {
        this.typelist = typelist;
    }
}
