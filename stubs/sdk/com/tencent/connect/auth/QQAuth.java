/*
 * Stand-in for the QQ Open SDK's QQAuth (com.tencent.connect.auth). This app only declares a field
 * of this type (QqLoginManager.qqAuth) and never calls it, so the stand-in has no members.
 */
package com.tencent.connect.auth;

public class QQAuth {
}
