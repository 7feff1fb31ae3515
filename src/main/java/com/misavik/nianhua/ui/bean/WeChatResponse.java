/*
 * Data holder for a WeChat OAuth check reply: an error code and message.
 */
package com.misavik.nianhua.ui.bean;

/**
 * WeChat OAuth check reply (errcode 0 = valid).
 */
public class WeChatResponse {

    /**
     * Defaults to 0 when unset, the same value the class comment gives for a valid reply.
     */
    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
