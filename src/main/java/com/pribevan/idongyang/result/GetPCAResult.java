/*
 * Adds one list of PList entries, in the field plist, to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.PList;

import java.util.List;

public class GetPCAResult extends BaseResult {

    private List<PList> plist;

    public List<PList> getPlist() {
        return plist;
    }

    public void setPlist(List<PList> plist) {
        this.plist = plist;
    }

}
