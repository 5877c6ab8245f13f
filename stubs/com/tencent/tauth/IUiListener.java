/*
 * Stand-in for the QQ (Tencent Open SDK) com.tencent.tauth.IUiListener, which no registry serves.
 * Only the members the app calls: the result callback of QQ login, user info and share requests.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
