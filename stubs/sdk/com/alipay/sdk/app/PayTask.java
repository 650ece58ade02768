/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app): no payment is made and no Alipay screen opens.
 * Not the real SDK.
 *
 * pay answers at once with a result string "resultStatus={...};memo={...};result={...}". It answers
 * unpaid (resultStatus 6001, the payer left without paying) unless a test's own call to
 * setPaid(true) has made it answer paid (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean sPaid;

    /** For tests only: whether the next payments succeed. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (sPaid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
