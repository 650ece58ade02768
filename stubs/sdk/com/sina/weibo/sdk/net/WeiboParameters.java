/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the parameters of a Weibo open API request. Not
 * the real SDK.
 */
package com.sina.weibo.sdk.net;

import java.util.HashMap;
import java.util.Map;

public class WeiboParameters {

    private final Map<String, String> mValues = new HashMap<>();

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    String get(String key) {
        return mValues.get(key);
    }
}
