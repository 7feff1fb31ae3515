package com.misavik.nianhua.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.misavik.nianhua.util.UserPreferences;

import logging.Logger;

/**
 * Receives the push SDK's events; keeps the client id, which login sends to the server.
 */
public class ReceiveIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.log("push client id: " + clientid);
        UserPreferences.getInstance().setCid(clientid);
    }
}
