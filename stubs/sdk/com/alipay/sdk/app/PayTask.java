/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app): no payment is made and no Alipay screen opens.
 * Not the real SDK.
 *
 * pay answers at once with a result string "resultStatus={...};memo={...};result={...}". It answers
 * unpaid (resultStatus 6001, the payer left without paying) unless a test's own call to
 * setPaid(true) has made it answer paid (resultStatus 9000). When it answers paid it first does
 * what Alipay's server does for a payment: it posts the notice (out_trade_no,
 * trade_status=TRADE_SUCCESS) to the notify_url the order info names, the merchant's server.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {

    private static boolean sPaid;

    /** For tests only: whether the next payments succeed. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once without showing anything and ignores isShowPayLoading, unlike Alipay's pay,
     * which blocks until the payer leaves the Alipay screen.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (sPaid) {
            notifyMerchant(orderInfo);
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    private static void notifyMerchant(String orderInfo) {
        String url = field(orderInfo, "notify_url");
        String tradeNo = field(orderInfo, "out_trade_no");
        if (url == null || tradeNo == null) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            }
            connection.getInputStream().close();
        } catch (IOException e) {
            // the merchant's server missed the notice; Alipay would send it again later
        }
    }

    /** A value of the order info's key="value"&... form. */
    private static String field(String orderInfo, String key) {
        for (String part : orderInfo.split("&")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }
}
