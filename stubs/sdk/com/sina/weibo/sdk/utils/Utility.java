/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): a fresh id for a shared object. Not the real SDK.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
