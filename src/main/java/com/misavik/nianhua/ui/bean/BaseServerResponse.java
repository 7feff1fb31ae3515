package com.misavik.nianhua.ui.bean;

import network.JsonRequest;

/**
 * A server reply: {"code":"20000","message":"...","data":...,"token":...}.
 */
public class BaseServerResponse<T> extends AbsServerResponse {

    private static final String CODE_SUCCESS = String.valueOf(JsonRequest.CODE_SUCCESS);
    /** The server does not know the token (expired or logged out elsewhere). */
    private static final String CODE_OVERDUE = String.valueOf(JsonRequest.CODE_RELOGIN);

    public T data;
    public String message;

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }

    public boolean isOverDue() {
        return CODE_OVERDUE.equals(code);
    }
}
