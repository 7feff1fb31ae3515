package com.misavik.nianhua;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.UserPreferences;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import session.SessionManager;

import stubserver.ApiServer;

/**
 * What every test shares: the API server replacement, started once, calls to it, waiting for
 * Volley/Glide answers, and the screens' lists, dialogs and the other apps on the device.
 */
public final class TestEnv {
    private static ApiServer server;

    private TestEnv() {
    }

    /**
     * Starts the server on a free port and points the app's base URL and WeChat's sign-in API at it,
     * before Request and WXEntryActivity are loaded.
     * Also mounts the device's external storage, as a phone has it, before AppConstants fixes its folders.
     */
    public static synchronized ApiServer server() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("nianhua.api.base", server.baseUrl());
            System.setProperty("nianhua.wechat.base", server.weChatBase());
        }
        return server;
    }

    /**
     * Posts body, written as JSON by Gson (a Map of its fields), to the server's API call, as the
     * app or another device would; returns the server's answer, whatever its code.
     */
    public static JsonObject post(String call, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), UTF_8)).getAsJsonObject();
    }

    /** A new user, registered through the server's own login API with a new QQ id; returns its uid. */
    public static int registerUser(String nickname) throws Exception {
        JsonObject answer = post("third_party_login",
                Map.of("oauth_type", "qq", "oauth_id", UUID.randomUUID().toString(), "oauth_nickname", nickname));
        return answer.getAsJsonObject("data").get("uid").getAsInt();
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

    /**
     * Runs action while the addresses that contain part can't be reached, as with the network gone:
     * their connections go through a proxy on a port nothing listens on, and are refused.
     */
    public static void unreachable(String part, Runnable action) throws IOException {
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.toString().contains(part)
                        ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed))) : normal.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress proxy, IOException e) {
            }
        });
        try {
            action.run();
        } finally {
            ProxySelector.setDefault(normal);
        }
    }

    /** Starts the screen from opened last, with the Intent it was given. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T to = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return to;
    }

    /** Idles the main looper, moving its clock on, until cond holds (the detail shows 2 s after its answer). */
    public static void waitFor(BooleanSupplier cond) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        }, 20000);
    }

    /** True once Glide has put a loaded picture (not its placeholder) into the view. */
    public static boolean glideShown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof GlideDrawable;
    }

    /** The text of the TextView id inside parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The number of data rows of the list (headers and footers left out); 0 before it has an adapter. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown view of data row i, or null when it is off screen. */
    public static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** Sends target one touch event of the finger at (x, y). */
    public static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The user pulls the pull-to-refresh view down from the top of its list and lets go, once the
     * indicator of the last load has closed (a second after its answer).
     */
    public static void pullDown(View ptr) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float x = ptr.getWidth() / 2f;
        touch(ptr, MotionEvent.ACTION_DOWN, x, 10);
        for (int i = 1; i <= 10; i++) {
            touch(ptr, MotionEvent.ACTION_MOVE, x, 10 + i * 60);
        }
        touch(ptr, MotionEvent.ACTION_UP, x, 610);
    }

    /**
     * The user drags the list up, a screen at a time, until the last or the last but one of its
     * rows shows (the pull-to-refresh lists' end), and lets it rest there.
     */
    public static void scrollToEnd(AbsListView list) {
        float x = list.getWidth() / 2f, h = list.getHeight();
        int n = 0;
        do {
            touch(list, MotionEvent.ACTION_DOWN, x, h - 5);
            for (int i = 1; i <= 10; i++) {
                touch(list, MotionEvent.ACTION_MOVE, x, h - 5 - i * (h - 10) / 10);
            }
            touch(list, MotionEvent.ACTION_UP, x, 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (++n < 20 && list.getLastVisiblePosition() < list.getCount() - 2);
    }

    /**
     * Shares the screen's page through its share dialog to WeChat friends, the WeChat timeline and
     * SMS, checking that WeChat got the page in the right scene and the phone's messaging app (it
     * opens smsto: addresses) takes the SMS; returns the three Intents sent, in that order.
     */
    public static Intent[] shareEverywhere(Activity ui, String page) {
        ComponentName messaging = new ComponentName("com.android.mms", "com.android.mms.ComposeMessageActivity");
        IntentFilter smsto = new IntentFilter(Intent.ACTION_VIEW);
        smsto.addDataScheme("smsto");
        packages().addActivityIfNotPresent(messaging);
        packages().addIntentFilterForActivity(messaging, smsto);
        Intent[] sent = new Intent[3];
        for (int scene = 0; scene < 3; scene++) {
            ui.findViewById(R.id.iv_right_image).performClick();
            ShadowDialog.getLatestDialog().findViewById(new int[] {R.id.share_wechat, R.id.share_timeline, R.id.share_sms}[scene]).performClick();
            sent[scene] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        for (int scene = 0; scene < 2; scene++) {
            assertEquals("com.tencent.mm", sent[scene].getPackage());
            assertEquals(scene, sent[scene].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(page, sent[scene].getStringExtra("_wxwebpageobject_webpageUrl"));
        }
        assertEquals(messaging, ui.getPackageManager().resolveActivity(sent[2], 0).getComponentInfo().getComponentName());
        return sent;
    }

    /** Taps the positive (yes) or negative button of the dialog shown last, and lets the main looper run. */
    public static void confirm(boolean yes) {
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btn_positive : R.id.btn_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other app is installed: a screen of its package (the Intent's) answers the Intent. */
    public static void installApp(Intent request) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = request.getPackage();
        info.activityInfo.name = request.getPackage() + ".Entry";
        packages().addResolveInfoForIntent(request, info);
    }

    /**
     * The WeChat app is installed: its package is known (the SDK's isWXAppInstalled) and one of its
     * screens takes the SDK's requests (action com.tencent.mm.action.WXAPI_REQUEST).
     */
    public static void installWeChat() {
        ComponentName entry = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.EntryActivity");
        packages().addActivityIfNotPresent(entry);
        packages().addIntentFilterForActivity(entry, new IntentFilter("com.tencent.mm.action.WXAPI_REQUEST"));
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }
}
