/*
 * Adds one ShopActivityOrderInfo in a field named PayInfo, the same name ActiveOrderPayResult uses
 * for a PayInfoList.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.ShopActivityOrderInfo;

public class ShopActivityOrderResult extends BaseResult {

    private ShopActivityOrderInfo PayInfo;

    public ShopActivityOrderInfo getPayInfo() {
        return PayInfo;
    }

    public void setPayInfo(ShopActivityOrderInfo payInfo) {
        PayInfo = payInfo;
    }

}
