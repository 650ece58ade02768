/*
 * Adds one ShopInfo, in a field also named ShopInfo, to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.ShopInfo;

public class ShopDetailResult extends BaseResult {
    private ShopInfo ShopInfo;


    public ShopInfo getShopInfo() {
        return ShopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        ShopInfo = shopInfo;
    }
}
