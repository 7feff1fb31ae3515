/*
 * Static helpers that build a request, give it a 20 second timeout with one retry, add it to the
 * shared RequestManager queue and return it. The JSON helpers replace a null body with an empty
 * HashMap and create a TokenRequest tagged with a mode constant, while loadImage queues a plain
 * Volley image request. Every JSON helper except requestWithMethod sends POST.
 */
package network;

import android.graphics.Bitmap;

import app.core.RequestManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class RequestFactory {
    public static final int MODE_PLAIN  = 0x01;
    public static final int MODE_SIGNED = 0x02;
    /**
     * Mode values are stored on TokenRequest and read only in its getHeaders.
     */
    public static final int MODE_FULL   = 0x03;



    public static <T> Request requestPlain(String url, Object body,
                                           TypeToken<T> parser, Response.Listener<T> listener,
                                           Response.ErrorListener errorListener) {
        if(body == null){
            // The empty map gives TokenRequest an object to serialize when the caller passes null.
            body = new HashMap<>();
        }
        TokenRequest<T> request = new TokenRequest<T>(url, body, parser, listener, errorListener, MODE_PLAIN);
        // DefaultRetryPolicy(20000, 1, 1f) means a 20 s initial timeout and one retry, and a
        // backoff multiplier of 1 doubles the timeout to 40 s for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
        RequestManager.getInstance().addRequest(request);
        return request;
    }


    public static <T> Request requestSigned(String url, Object body,
                                            TypeToken<T> parser, Response.Listener<T> listener,
                                            Response.ErrorListener errorListener) {
        if(body == null){
            body = new HashMap<>();
        }
        TokenRequest<T> request = new TokenRequest<T>(Request.Method.POST,url, body,
                parser, listener, errorListener, MODE_SIGNED);
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
        RequestManager.getInstance().addRequest(request);
        return request;
    }

    public static <T> Request requestFull(String url, Object body,
                                           TypeToken<T> parser,
                                           Response.Listener<T> listener,
                                           Response.ErrorListener errorListener) {
        if(body == null){
            body = new HashMap<>();
        }
        // Same as requestPlain except for the mode tag.
        TokenRequest<T> request = new TokenRequest<T>(url, body, parser, listener, errorListener, MODE_FULL);
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
        RequestManager.getInstance().addRequest(request);
        return request;
    }

    //动态参数传入
    public static <T> Request requestWithMethod(int method,String url, Object body,
                                          TypeToken<T> parser,
                                          Response.Listener<T> listener,
                                          Response.ErrorListener errorListener) {
        if(body == null){
            body = new HashMap<>();
        }
        // The caller picks the HTTP method, for example Request.Method.GET, while the mode is
        // fixed at MODE_FULL.
        TokenRequest<T> request = new TokenRequest<T>(method,url, body, parser, listener, errorListener, MODE_FULL);
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
        RequestManager.getInstance().addRequest(request);
        return request;
    }


    public static Request loadImage(String url,
                                                  Response.Listener<Bitmap> listener,
                                                  Response.ErrorListener errorListener) {
        // A max width and height of 0 tell Volley to decode the bitmap at full size, without
        // scaling, in ARGB_8888.
        ImageRequest request = new ImageRequest(url,
                listener,
                0,
                0,
                Bitmap.Config.ARGB_8888,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
        RequestManager.getInstance().addRequest(request);
        return request;
    }
}
