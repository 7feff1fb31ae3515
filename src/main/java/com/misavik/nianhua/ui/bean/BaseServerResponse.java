package com.misavik.nianhua.ui.bean;

/**
 * A server reply: {"code":"20000","message":"...","data":...,"token":...}.
 */
public class BaseServerResponse<T> extends AbsServerResponse {

    private static final String CODE_SUCCESS = "20000";
    /** The server does not know the token (expired or logged out elsewhere). */
    private static final String CODE_OVERDUE = "50002";

    public T data;
    public String message;

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }

    public boolean isOverDue() {
        return CODE_OVERDUE.equals(code);
    }
}
