/*
 * Adds one list of PickUpInfo entries, named pickuplist, to what BaseResult carries; the getter
 * returns null if it was never set.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.PickUpInfo;

import java.util.List;

public class PickuplistResult extends BaseResult {
    private List<PickUpInfo> pickuplist;

    public List<PickUpInfo> getPickuplist() {
        return pickuplist;
    }

    public void setPickuplist(List<PickUpInfo> pickuplist) {
        this.pickuplist = pickuplist;
    }
}
