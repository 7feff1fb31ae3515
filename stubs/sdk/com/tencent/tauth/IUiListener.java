/*
 * Stand-in for the QQ Open SDK's IUiListener (com.tencent.tauth): the callback the QQ login,
 * user-info and share calls answer through. Written from this app's callers (QqLoginManager,
 * QqShareManager), not from the SDK's sources.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** The QQ app answered; for login and user info the answer is an org.json.JSONObject. */
    void onComplete(Object response);

    /** The call failed; {@link UiError#errorMessage} says why. */
    void onError(UiError error);

    /** The user left the QQ app without answering. */
    void onCancel();
}
