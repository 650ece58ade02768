/*
 * A list of CouponsInfo plus havemore beside BaseResult's code and message; havemore reads 0 if
 * never written.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.CouponsInfo;

import java.util.List;

public class CouponsInfoResult extends BaseResult {

    private List<CouponsInfo> couponlist;
    private int havemore;

    public List<CouponsInfo> getCouponlist() {
        return couponlist;
    }

    public int getHavemore() {
        return havemore;
    }
}
