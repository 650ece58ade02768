/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the error a Weibo call reports. Not the real SDK.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
