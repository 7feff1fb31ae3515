/*
 * Robolectric tests of LoginUI's QQ and WeChat sign-in, each starting from an empty session and a
 * fresh login screen. The other apps are simulated by registering activities in the package
 * manager and by delivering their answers as Intents: QQ's as an activity result to LoginUI,
 * WeChat's as a new WXEntryActivity. A successful sign-in must register the user on the API
 * server, store its token, bind the push client id ReceiveIntentService stored, and finish the
 * login screen. Failures leave nobody logged in.
 */
package com.misavik.nianhua.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.push.ReceiveIntentService;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.UserPreferences;
import com.misavik.nianhua.wxapi.WXEntryActivity;
import com.tencent.connect.common.Constants;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import session.SessionManager;

/** Login: QQ and WeChat through their apps' Intents (WeChat's sign-in API through its stand-in), the push client id bound, the screen closing. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private LoginUI login;

    @Before
    public void setUp() {
        TestEnv.server();
        // Clears any user and token left by an earlier test.
        SessionManager.getInstance().onTokenInvalid();
        login = Robolectric.buildActivity(LoginUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Intent installApp makes resolvable; without it the QQ tap shows the not-installed toast.
     */
    private static Intent qqLoginIntent() {
        return new Intent("com.tencent.qq.action.LOGIN").setPackage("com.tencent.mobileqq");
    }

    /** The push service tells the client id it was started with (the push SDK's part). */
    private static String runPushIntentService() {
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(ReceiveIntentService.class.getName())) {
                // Create then startCommand runs the service for that Intent, which stores the
                // client id read below.
                Robolectric.buildService(ReceiveIntentService.class, s).create().startCommand(0, 1);
            }
        }
        return UserPreferences.getInstance().getCid();
    }

    @Test
    public void qqLoginRegistersUserBindsPushAndCloses() throws Exception {
        // Runs before login so there is a client id to bind.
        String cid = runPushIntentService();
        assertFalse(cid.isEmpty());
        TestEnv.installApp(qqLoginIntent());
        login.findViewById(R.id.tv_qq).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", request.getPackage());

        String openId = "qq-" + UUID.randomUUID();
        // An avatar URL on the same server: "host:port/api/" becomes "host:port/img/avatar/2.png".
        String figure = TestEnv.server().baseUrl().replace("/api/", "/img/avatar/2.png");
        // QQ's answer: ret 0 for success, the open id and token, and the profile fields the
        // nickname and avatar are taken from.
        JSONObject answer = new JSONObject().put("ret", 0).put("openid", openId).put("access_token", "at-1")
                .put("expires_in", "7776000").put("nickname", "荷塘月色").put("figureurl_qq_2", figure);
        // Delivered under Constants.REQUEST_LOGIN with the JSON in key_response, answering the
        // request the tap started.
        shadowOf(login).receiveResult(request, Constants.REQUEST_LOGIN, new Intent().putExtra("key_response", answer.toString()));
        TestEnv.idleUntil(login::isFinishing, 5000);

        User user = SessionManager.getInstance().getUser();
        assertEquals("荷塘月色", user.getNickname());
        assertEquals(figure, user.getAvatar());
        // The record found by the stored token must carry the QQ open id, the session's uid and
        // the bound client id.
        JsonObject stored = TestEnv.server().userByToken(UserPreferences.getInstance().getToken());
        assertEquals("qq", stored.get("oauth_type").getAsString());
        assertEquals(openId, stored.get("oauth_id").getAsString());
        assertEquals(user.getUid(), stored.get("uid").getAsInt());
        assertEquals(cid, TestEnv.server().clientId(user.getUid()));
    }

    @Test
    public void qqFailuresToastAndLeaveNobodyLoggedIn() throws Exception {
        // no QQ app on the device
        login.findViewById(R.id.tv_qq).performClick();
        assertEquals("您尚未安装QQ客户端！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());

        // QQ answers without the user's profile: the stand-in makes none up
        setUp();
        TestEnv.installApp(qqLoginIntent());
        login.findViewById(R.id.tv_qq).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // No nickname or figure fields, so the login stops with a toast.
        JSONObject answer = new JSONObject().put("ret", 0).put("openid", "qq-" + UUID.randomUUID())
                .put("access_token", "at-2").put("expires_in", "7776000");
        shadowOf(login).receiveResult(request, Constants.REQUEST_LOGIN, new Intent().putExtra("key_response", answer.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未能获取QQ用户资料", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getInstance().getUser());

        // the close button
        setUp();
        login.findViewById(R.id.iv_close).performClick();
        assertTrue(login.isFinishing());
        assertNull(SessionManager.getInstance().getUser());
    }

    @Test
    public void weChatLoginRegistersUserBindsPushAndClosesAndMineShowsIt() {
        String cid = runPushIntentService();
        ActivityController<MainUI> main = Robolectric.buildActivity(MainUI.class).setup();
        TestEnv.selectTab(main.get(), "mine");
        // nobody is logged in: the login screen (here login) opens on top
        assertEquals(LoginUI.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Paused now and resumed after login, when the mine tab must show the new user's nickname
        // and avatar.
        main.pause();
        login.findViewById(R.id.tv_weixin).performClick();
        assertEquals("您尚未安装微信客户端！", ShadowToast.getTextOfLatestToast());

        // Registers com.tencent.mm with an activity for the WXAPI request action, so the next tap
        // sends an auth request.
        TestEnv.installWeChat();
        login.findViewById(R.id.tv_weixin).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals(1, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals(login.getPackageName(), request.getStringExtra("_wxapi_app_package"));

        // the user cancels in WeChat; then WeChat answers a code the sign-in API refuses: nobody is logged in
        assertTrue(answer(-2, null).isFinishing());
        // An empty code reaches the sign-in API, which refuses it; the entry screen closes after
        // that answer.
        Activity refused = answer(0, "");
        TestEnv.idleUntil(refused::isFinishing, 10000);
        assertNull(SessionManager.getInstance().getUser());

        // WeChat answers a code: token, validation and user info from WeChat's sign-in API, then the app's server
        String code = "code-" + UUID.randomUUID();
        Activity entry = answer(0, code);
        // Both close: WXEntryActivity after the exchange, LoginUI once the user is logged in.
        TestEnv.idleUntil(() -> entry.isFinishing() && login.isFinishing(), 10000);
        User user = SessionManager.getInstance().getUser();
        JsonObject stored = TestEnv.server().userByToken(UserPreferences.getInstance().getToken());
        assertEquals("weixin", stored.get("oauth_type").getAsString());
        // The server derives the open id from the code, so oauth_id must be the one it gives for
        // this code.
        assertEquals(TestEnv.server().weChatOpenId(code), stored.get("oauth_id").getAsString());
        assertEquals(user.getUid(), stored.get("uid").getAsInt());
        assertEquals(cid, TestEnv.server().clientId(user.getUid()));
        main.resume();
        assertEquals(stored.get("nickname").getAsString(), TestEnv.text(main.get().getWindow().getDecorView(), R.id.tv_nickname));
        TestEnv.idleUntil(() -> TestEnv.glideShown((ImageView) main.get().findViewById(R.id.user_avatar)), 5000);

        // a second login answered with the same code logs in the same user
        SessionManager.getInstance().onTokenInvalid();
        answer(0, code);
        TestEnv.idleUntil(() -> SessionManager.getInstance().getUser() != null, 10000);
        assertEquals(user.getUid(), SessionManager.getInstance().getUser().getUid());
    }

    @Test
    public void weChatSignInEndsWhenTheNetworkFails() throws Exception {
        runPushIntentService();
        // the code can't be exchanged: the answer screen closes and nobody is logged in
        TestEnv.unreachable("sns/oauth2/access_token", () -> {
            Activity entry = answer(0, "code-" + UUID.randomUUID());
            TestEnv.idleUntil(entry::isFinishing, 10000);
        });
        assertNull(SessionManager.getInstance().getUser());
        // The login screen stays open after this failure.
        assertFalse(login.isFinishing());

        // the push id can't be bound: the user is logged in all the same and the login screen closes
        TestEnv.unreachable("bind_push", () -> {
            answer(0, "code-" + UUID.randomUUID());
            TestEnv.idleUntil(login::isFinishing, 10000);
        });
        assertEquals(TestEnv.server().userByToken(UserPreferences.getInstance().getToken()).get("uid").getAsInt(),
                SessionManager.getInstance().getUser().getUid());
    }

    /** The WeChat app's answer to the sign-in request: its error code and authorization code. */
    private static Activity answer(int errCode, String code) {
        // WeChat's answer as the extras WXEntryActivity reads: command type 1, the error code, and
        // the auth code in the token extra.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", errCode)
                .putExtra("_wxapi_sendauth_resp_token", code);
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }
}
