/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk). Written from this app's callers
 * (TemplateBaseFragment: initialize / registerPushIntentService; SystemSettingFrag: turnOnPush /
 * turnOffPush), not from the SDK's sources. It reaches no push server: it starts the app's push
 * service, gives this device a client id (a random UUID kept in its own SharedPreferences) and
 * tells it to the registered GTIntentService by starting it with the extra "clientid", once per
 * process; the on/off switch is kept in the same SharedPreferences and starts / stops the push
 * service.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "igexin_push_standin";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_PUSH_ON = "push_on";

    private static PushManager instance;

    /** The application; the two flags below hold for it (a new one is a new process). */
    private Context appContext;
    /** The service given to initialize; null until initialize has run. */
    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;
    /** The push service was started in this process (and not stopped since). */
    private boolean pushServiceStarted;
    /** The intent service the client id was told to in this process, or null. */
    private Class<?> clientIdDeliveredTo;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the push service (unless push is turned off; once per process) and tells the client
     * id, if an intent service is registered.
     */
    public void initialize(Context context, Class<?> serviceClass) {
        remember(context);
        if (serviceClass != pushServiceClass) {
            pushServiceStarted = false;
        }
        pushServiceClass = serviceClass;
        if (isPushOn() && !pushServiceStarted) {
            startPushService();
        }
        deliverClientId();
    }

    /** Remembers the service the client id is told to; tells it once initialize has run. */
    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        remember(context);
        this.intentServiceClass = intentServiceClass;
        if (pushServiceClass != null) {
            deliverClientId();
        }
    }

    /** Stores "on" and starts the push service. */
    public void turnOnPush(Context context) {
        remember(context);
        prefs().edit().putBoolean(KEY_PUSH_ON, true).apply();
        startPushService();
    }

    /** Stores "off" and stops the push service. */
    public void turnOffPush(Context context) {
        remember(context);
        prefs().edit().putBoolean(KEY_PUSH_ON, false).apply();
        if (pushServiceClass != null) {
            appContext.stopService(new Intent(appContext, pushServiceClass));
        }
        pushServiceStarted = false;
    }

    private void remember(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (app != appContext) {
            appContext = app;
            pushServiceStarted = false;
            clientIdDeliveredTo = null;
        }
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean isPushOn() {
        return prefs().getBoolean(KEY_PUSH_ON, true);
    }

    private void startPushService() {
        if (pushServiceClass == null) {
            return;
        }
        try {
            appContext.startService(new Intent(appContext, pushServiceClass));
            pushServiceStarted = true;
        } catch (RuntimeException e) {
            // e.g. IllegalStateException: background start not allowed; tried again next time
        }
    }

    private String clientId() {
        SharedPreferences prefs = prefs();
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    private void deliverClientId() {
        if (appContext == null || intentServiceClass == null
                || intentServiceClass == clientIdDeliveredTo) {
            return;
        }
        Intent intent = new Intent(appContext, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId());
        try {
            appContext.startService(intent);
            clientIdDeliveredTo = intentServiceClass;
        } catch (RuntimeException e) {
            // not delivered; tried again on the next initialize / register
        }
    }
}
