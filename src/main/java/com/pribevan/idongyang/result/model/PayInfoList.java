package com.pribevan.idongyang.result.model;

/**
 * The order string handed to Alipay.
 */
public class PayInfoList {

    /**
     * Null until set; check it before starting the payment.
     */
    private String orderinfo;

    public String getOrderinfo() {
        return orderinfo;
    }
}
