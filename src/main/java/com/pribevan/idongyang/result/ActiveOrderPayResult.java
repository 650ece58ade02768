/*
 * Adds a single PayInfoList, stored in the capitalised field PayInfo, to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.PayInfoList;

public class ActiveOrderPayResult extends BaseResult {
    private PayInfoList PayInfo;

    public PayInfoList getPayInfo() {
        return PayInfo;
    }

    public void setPayInfo(PayInfoList payInfo) {
        PayInfo = payInfo;
    }

}
