/*
 * Concrete JSON request that serializes its body object for sending and reacts to the server's
 * result code after each delivered reply. Both delivery paths first run JsonRequest's handling and
 * then add their own session checks.
 */
package network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.nianhua.ui.bean.AbsServerResponse;

import app.core.ApiSession;
import json.JsonParser;
import session.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TokenRequest<T> extends JsonRequest<T>
{
    /**
     * Kept here because JsonRequest does not store the body it receives.
     */
    private Object body;

    private int mode;

    public static final String TOKEN_KEY = "token";

    //完整构造函数
    public TokenRequest(int method, String url, Object body, TypeToken<T> parser,
                        Response.Listener<T> listener, Response.ErrorListener errorListener , int mode) {
        super(method, url, body, parser, listener, errorListener);
        this.body = body;
        this.mode = mode;
    }

    //默认使用 POST 的构造函数
    public TokenRequest(String url, Object body, TypeToken<T> parser,
                        Response.Listener<T> listener, Response.ErrorListener errorListener , int mode) {
        super(Request.Method.POST, url, body, parser, listener, errorListener);
        this.body = body;
        this.mode = mode;
    }

    /**
     * Passing some request headers
     * */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default header map is an immutable empty map, so it is swapped for a mutable
        // HashMap before any header could be added.
        if (headers.isEmpty()) {
            headers = new HashMap<String, String>();
        }
        //各模式目前都不附加请求头
        if(mode == RequestFactory.MODE_PLAIN){

        }else if (mode == RequestFactory.MODE_FULL){

        }else if (mode == RequestFactory.MODE_SIGNED){

        }
        return headers;
    }

    /**
     * 将请求体由Object对象解析为json字符串的byte数组
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // Returns null, which means no body, when serialization yields an empty string or
            // UTF-8 encoding fails.
            String json = JsonParser.toJson(body);
            if (!TextUtils.isEmpty(json)) {
                return json.getBytes(CHARSET_UTF8);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void deliverResponse(T response) {
        super.deliverResponse(response);
        // Runs after the listener, so the listener sees the reply before any session change.
        checkServerCode(response);
    }

    /**
     * The code is compared as a string. CODE_RELOGIN as text marks an invalid token, and any other
     * code that is not CODE_SUCCESS clears the API session; for example, a code of 20000 leaves
     * the session alone.
     */
    public static <T> void checkServerCode(T response){
        if (response != null && response instanceof AbsServerResponse) {
            if (((AbsServerResponse) response).code.equals(String.valueOf(CODE_RELOGIN))) {
                SessionManager.getInstance().onTokenInvalid();
            } else if (!((AbsServerResponse) response).code.equals(String.valueOf(CODE_SUCCESS))) {
                ApiSession.getInstance().clearSession();
            }

        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        if(error != null
                && error.networkResponse != null
                && error.networkResponse.statusCode == CODE_UNAUTHORIZED){
            ApiSession.getInstance().clearSession();
        }
    }
}
