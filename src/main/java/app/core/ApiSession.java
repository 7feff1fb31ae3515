/*
 * Holds per-process session state behind a double-checked singleton: an access token, cached
 * header strings and the current user. getAccessToken fills the token under its own lock.
 * buildSignature folds that token and device details into a semicolon-separated string, which
 * getSignatureCache strips of spaces and newlines and keeps until clearCache. requestGet is a
 * standalone blocking GET over HttpURLConnection that maps a JSON body to the requested type, so
 * it has to run off the main thread.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.google.gson.reflect.TypeToken;
import com.misavik.app.NianHuaApplication;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

import json.JsonParser;
import logging.Logger;
import session.SessionManager;

public class ApiSession {

    private static final String TAG = ApiSession.class.getSimpleName();
    private static final Object LOCK = new Object();

    public static final int CLIENT_TYPE = 1;
    public static final String TOKEN_HEADER = "token";
    public static final String HEADER_FORMAT = "Lianxi;%s;%s;%s;%s;%s;%s;%s";

    /**
     * clearInstance sets this to null, after which getInstance builds a fresh session with no
     * token and empty caches.
     */
    private static ApiSession instance;

    private String accessToken;

    private Object tokenLock = new Object();

    /**
     * Starts empty so the first getSignatureCache call builds it; clearCache sets it to null,
     * which TextUtils.isEmpty also treats as absent.
     */
    private String signatureCache = "";
    private String headerCache;

    private String apiKey;

    private String httpHeader = "Susou56";
    private User currentUser;

    private ApiSession() {
        // nothing to do
    }

    public static ApiSession getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ApiSession();
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        synchronized (LOCK) {
            instance = null;
        }
    }

    /**
     * Opens the named preference file of the application context in private mode;
     * PreferenceObjectStore reaches its user_info file through here.
     */
    public SharedPreferences getPreferences(String preferenceKey) {
        return NianHuaApplication.getInstance().getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
    }

    /**
     * The second emptiness check inside tokenLock makes concurrent callers wait for a single
     * request instead of each starting their own.
     */
    public String getAccessToken() throws AuthFailureError {
        if (TextUtils.isEmpty(accessToken)) {
            synchronized (tokenLock) {
                if (TextUtils.isEmpty(accessToken)) {
                    requestAccessToken();
                }
            }
        }
        return accessToken;
    }

    protected void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private void requestAccessToken() throws AuthFailureError {
        try {
            Logger.log("start getAccessToken");
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthFailureError();
        }
    }

    /**
     * Builds the query from params as key=value pairs, each part URL-encoded as UTF-8 and joined
     * with '&'; HashMap gives the pairs no fixed order.
     */
    public <T> T requestGet(String mUrl, HashMap<String, String> params, String access_token, TypeToken<T> resultType) throws Exception {
        String param;
        {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> e : params.entrySet()) {
                Object key = e.getKey();
                Object val = e.getValue();
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(key), "UTF-8"))
                        .append("=").append(URLEncoder.encode(String.valueOf(val), "UTF-8"));
            }
            // Separator rule for the URL built below: with no '?' yet it adds '?', after a
            // trailing '?' it adds nothing, and otherwise it adds '&'. So "/a" with {id=7} becomes
            // "/a?id=7", and "/a?x=1" becomes "/a?x=1&id=7".
            param = sb.toString();
            Logger.log("param:" + param);
        }
        // the parameters go in the query: a GET has no body
        URL url = new URL(mUrl + (mUrl.indexOf('?') < 0 ? "?" : mUrl.endsWith("?") ? "" : "&") + param);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        con.setConnectTimeout(10 * 1000);
        con.setReadTimeout(10 * 1000);
        con.setRequestProperty("Connection", "keep-alive");
        con.setRequestProperty("Accept-Encoding","identity");
        // The token header is sent only when the caller passes a non-empty token; the session's
        // own token is not used here.
        if (!TextUtils.isEmpty(access_token)) {
            con.setRequestProperty(TOKEN_HEADER, access_token);
        }
        con.setDoInput(true);
        con.setUseCaches(false);

        // getResponseCode performs the request; any status other than 200, including other 2xx
        // codes, disconnects and throws HttpException with the numeric code as its message.
        int responseCode = con.getResponseCode();

        if (responseCode != 200) {
            con.disconnect();
            throw new HttpException(String.valueOf(responseCode));
        }
        String contentEncoding = con.getContentEncoding();
        InputStream is = con.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read;
        while ((read = is.read()) != -1) {
            baos.write(read);
        }
        byte[] streamByteArray = baos.toByteArray();
        baos.close();
        is.close();
        con.disconnect();

        String responseJsonStr;
        // When the response names a Content-Encoding, that header value is passed as the charset
        // name; otherwise the platform default charset decodes the body.
        if (!TextUtils.isEmpty(contentEncoding)) {
            responseJsonStr = new String(streamByteArray, contentEncoding);
        } else {
            responseJsonStr = new String(streamByteArray);
        }
        Logger.log("response=" + responseJsonStr);
        // JsonParser maps the text onto the type captured by resultType, which keeps the generic
        // arguments that a plain Class would lose.
        T result = JsonParser.fromJson(responseJsonStr, resultType);
        return result;
    }

    private synchronized String getHttpHeader() {
        String httpHeader = this.httpHeader;
        Logger.log("httpHeader:" + httpHeader);
        try {
            byte[] bytes = httpHeader.getBytes();
            httpHeader = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpHeader;
    }

    private synchronized String buildSignature() throws AuthFailureError {
        // Fills the seven placeholders in order: device name, access token (which may start
        // getAccessToken's request), "Android " plus system version, device id, app version,
        // channel and CLIENT_TYPE.
        String httpHeader = String.format(HEADER_FORMAT,
                DeviceInfo.getDeviceName(),
                getAccessToken(),
                "Android " + DeviceInfo.getSystemVersion(NianHuaApplication.getInstance()),
                DeviceInfo.getDeviceId(NianHuaApplication.getInstance()),
                DeviceInfo.getAppVersion(NianHuaApplication.getInstance()),
                DeviceInfo.getChannel(NianHuaApplication.getInstance()),
                CLIENT_TYPE
        );
        // 网络请求 http端的头部
        Logger.log("httpHeader built");
        try {
            byte[] bytes = httpHeader.getBytes();
            httpHeader = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpHeader;
    }

    public String getHeaderCache() throws AuthFailureError {
        if (TextUtils.isEmpty(headerCache)) {
            // Built once from getHttpHeader with every space and newline removed, then returned as
            // is until clearCache empties it.
            headerCache = getHttpHeader().replaceAll(" ", "").replaceAll("\n", "");
        }
        return headerCache;
    }

    public String getSignatureCache() throws AuthFailureError {
        if (TextUtils.isEmpty(signatureCache)) {
            // Spaces are stripped here too, so a system part such as "Android 9" is cached as
            // "Android9".
            signatureCache = buildSignature().replaceAll(" ", "").replaceAll("\n", "");
        }
        return signatureCache;
    }

    /**
     * Dropping currentUser makes the next getCurrentUser call reload it from SessionManager; the
     * access token stays as it is.
     */
    public void clearCache() {
        currentUser = null;
        signatureCache = null;
        headerCache = null;
    }

    public User getCurrentUser() {
        if (currentUser == null) {
            currentUser = SessionManager.getInstance().getUser();
        }
        return currentUser;
    }

    public void logout() {
        clearSession();
    }

    public void clearSession() {
        clearCache();
    }
}
