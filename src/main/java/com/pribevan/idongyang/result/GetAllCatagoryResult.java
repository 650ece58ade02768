/*
 * Adds a list of Catagorylist entries to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.Catagorylist;

import java.util.List;

public class GetAllCatagoryResult extends BaseResult{

    private List<Catagorylist> catagorylist;

    /**
     * The accessors end in Catagorylists while the field is catagorylist, so the plural appears
     * only in the method names.
     */
    public List<Catagorylist> getCatagorylists() {
        return catagorylist;
    }

    public void setCatagorylists(List<Catagorylist> catagorylists) {
        catagorylist = catagorylists;
    }

}
