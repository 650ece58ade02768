/*
 * Adds one list of ServiceTypeInfo entries, named categorylist, to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.ServiceTypeInfo;

import java.util.List;

public class GetMoreServiceResult extends BaseResult {

    /**
     * Null until set.
     */
    private List<ServiceTypeInfo> categorylist;

    public List<ServiceTypeInfo> getCategorylist() {
        return categorylist;
    }

    public void setCategorylist(List<ServiceTypeInfo> categorylist) {
        this.categorylist = categorylist;
    }

}
