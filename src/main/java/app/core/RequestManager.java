/*
 * Wraps one Volley request queue, built from the application context on first use, so every added
 * request shares its worker threads.
 */
package app.core;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.misavik.app.NianHuaApplication;

public class RequestManager {

    private RequestQueue requestQueue;

    private static RequestManager instance;

    private RequestManager() {
        requestQueue = Volley.newRequestQueue(NianHuaApplication.getInstance());
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Add request to request queue
     */
    public void addRequest(Request<?> request) {
        requestQueue.add(request);
    }

    /**
     * Cancel all requests carrying the given tag.
     */
    public void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }

}
