/*
 * Stand-in for the QQ SDK (Tencent Open SDK): the error a QQ call reports through
 * IUiListener.onError. Not the real SDK.
 */
package com.tencent.tauth;

public class UiError {
}
