/*
 * Base Volley request that sends a JSON body and decodes the UTF-8 response text into T through a
 * Gson TypeToken, keeping session state in step with replies. Parsing runs on Volley's worker
 * thread and saves any non-empty token found in an AbsServerResponse before delivery. Delivery
 * then calls the listener, and error delivery clears or invalidates the session for specific
 * status codes.
 */
package network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.misavik.nianhua.ui.bean.AbsServerResponse;
import com.misavik.nianhua.util.UserPreferences;
import com.google.gson.JsonSyntaxException;

import app.core.ApiSession;
import json.JsonParser;
import logging.Logger;
import session.SessionManager;

import java.io.UnsupportedEncodingException;

public abstract class JsonRequest<T> extends Request<T> {
    protected static final String CHARSET_UTF8 = "utf-8";
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", CHARSET_UTF8);

    public static final int CODE_SUCCESS = 20000;


    /**用于token异常*/
    public static final int CODE_RELOGIN = 50002;
    /** 用于判断token是否过期*/
    protected static final int CODE_UNAUTHORIZED = 401;

    private final Response.Listener<T> listener;
    private TypeToken<T> parser;

    /**
     *
     * @param method 请求方式
     * @param url 请求地址
     * @param body 请求消息体
     * @param parser 响应解析器
     * @param listener 响应回调
     * @param errorListener 错误回调
     */
    public JsonRequest(int method, String url, Object body, TypeToken<T> parser, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.parser = parser;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    /**
     * 自定义响应体解析
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data,CHARSET_UTF8);//"utf-8"
            // Spaces and newlines are removed before logging, which also strips spaces inside
            // string values, but only in the logged text.
            Logger.log("response="+jsonString.replaceAll(" ","").replaceAll("\n",""));
            // A JsonSyntaxException from parsing becomes a ParseError for the error listener.
            T result = JsonParser.fromJson(jsonString, parser);

            if(result instanceof AbsServerResponse){
                AbsServerResponse absServerResponse = (AbsServerResponse) result;
                // A reply carrying a non-empty token overwrites the stored token before the
                // listener runs.
                if(!TextUtils.isEmpty(absServerResponse.token)) {
                    UserPreferences.getInstance().setToken(absServerResponse.token);
                }
            }
            // Cache headers from the HTTP response decide how Volley may cache this parsed result.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Exceptions thrown by the listener are printed and swallowed, so they do not escape into
        // Volley's delivery.
        try {
            if (listener != null) {
                listener.onResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The error listener runs first, and the session checks below follow it.
        super.deliverError(error);
        //判断是否是token过期
        if(error != null
                && error.networkResponse != null
                && error.networkResponse.statusCode == CODE_UNAUTHORIZED){
            // Reached on HTTP 401; a status equal to CODE_RELOGIN goes to the next branch instead
            // and signals an invalid token.
            ApiSession.getInstance().clearSession();
        } else if(error != null
                && error.networkResponse != null
                && error.networkResponse.statusCode == CODE_RELOGIN){
            SessionManager.getInstance().onTokenInvalid();
        }
    }
}
