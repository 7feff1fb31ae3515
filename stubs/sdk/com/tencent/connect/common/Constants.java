/*
 * Stand-in for the QQ Open SDK's Constants (com.tencent.connect.common): the request codes of the
 * activities the SDK starts for a result. Written from this app's callers (QqShareManager uses the
 * share codes; QqLoginManager compares the login's request and result codes with REQUEST_API and
 * REQUEST_LOGIN).
 */
package com.tencent.connect.common;

public final class Constants {

    /** Request code of the login activity started by Tencent.login. */
    public static final int REQUEST_API = 10100;
    /** Result code the QQ app answers a login with. */
    public static final int REQUEST_LOGIN = 11101;
    /** Request code of a share to a QQ friend (Tencent.shareToQQ). */
    public static final int REQUEST_QQ_SHARE = 10103;
    /** Request code of a share to QZone. */
    public static final int REQUEST_QZONE_SHARE = 10104;

    private Constants() {
    }
}
