package com.misavik.nianhua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.UserPreferences;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

import session.SessionManager;

import stubserver.ApiServer;

/** What every test shares: the API server replacement, started once, and waiting for Volley/Glide answers. */
public final class TestEnv {
    private static ApiServer server;

    private TestEnv() {
    }

    /**
     * Starts the server on a free port and points the app's base URL at it, before Request is loaded.
     * Also mounts the device's external storage, as a phone has it, before AppConstants fixes its folders.
     */
    public static synchronized ApiServer server() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("nianhua.api.base", server.baseUrl());
        }
        return server;
    }

    /**
     * Logs seed user uid in as a finished login leaves the app: the server's token stored, the
     * server's user in the session. Returns the token.
     */
    public static String loginAs(int uid) {
        String token = server().issueToken(uid);
        UserPreferences.getInstance().setToken(token);
        User user = new Gson().fromJson(server().userByToken(token), User.class);
        SessionManager.getInstance().saveUser(user);
        return token;
    }

    /**
     * Shows a tab of the main screen. A real TabHost selects its first tab when it is added and
     * switches on a tap of its indicator; Robolectric's ShadowTabHost does neither, so the test
     * selects the tab as the host would, and MainFrag's listener does the rest.
     */
    public static void selectTab(Activity main, String tag) {
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds; background threads (Volley, Glide) post their results to it. */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
