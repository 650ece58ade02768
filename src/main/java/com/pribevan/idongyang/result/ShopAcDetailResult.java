/*
 * Adds one ShopActiveDetailInfo, in the capitalised field Active, to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.ShopActiveDetailInfo;

public class ShopAcDetailResult extends BaseResult {

    /**
     * Null until set.
     */
    private ShopActiveDetailInfo Active;


    public ShopActiveDetailInfo getActive() {
        return Active;
    }

    public void setActive(ShopActiveDetailInfo active) {
        Active = active;
    }
}
