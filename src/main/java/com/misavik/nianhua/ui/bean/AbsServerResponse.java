package com.misavik.nianhua.ui.bean;

/**
 * Fields every server reply carries: the business code ("20000" = success)
 * and, when the server issues one, a new token.
 */
public class AbsServerResponse {

    public String code;
    public String token;
}
