/*
 * Stand-in for the QQ SDK (Tencent Open SDK): the listener every QQ sign-in, user-info and share
 * call answers to. Not the real SDK.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
