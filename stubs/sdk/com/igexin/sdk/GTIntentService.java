/*
 * Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): the service the SDK tells
 * this device's client id to (this app's ReceiveIntentService extends it). Written from this app's
 * callers (TemplateBaseFragment registers ReceiveIntentService with
 * PushManager.registerPushIntentService). PushManager starts it with the client id in the extra
 * "clientid"; onStartCommand hands that to onReceiveClientId and stops.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

public abstract class GTIntentService extends Service {

    /** Extra of the start Intent: this device's client id. */
    static final String EXTRA_CLIENT_ID = "clientid";

    /** Called with this device's push client id. */
    public abstract void onReceiveClientId(Context context, String clientid);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
            if (!TextUtils.isEmpty(clientId)) {
                onReceiveClientId(this, clientId);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
