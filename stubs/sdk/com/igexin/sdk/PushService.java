/*
 * Stand-in for the Getui push SDK's PushService (com.igexin.sdk): the long-running service the
 * SDK is started with (this app's SubPushService extends it). Written from this app's callers
 * (TemplateBaseFragment passes SubPushService.class to PushManager.initialize). A plain started
 * service: it reaches no push server.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
