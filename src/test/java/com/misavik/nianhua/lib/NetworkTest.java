/*
 * Tests RequestFactory's plain POST and image requests, and ApiSession.requestGet, against the
 * shared test server and a local HttpServer whose status and reply each test chooses. The local
 * page records each request it receives into received, and tests read that list under the same
 * lock. Volley delivers on the main looper, so each test idles it with TestEnv.idleUntil until a
 * listener has stored a result. The session tests check that the token and cached user are kept
 * after a good reply and cleared after a 50002 code or an HTTP 401.
 */
package com.misavik.nianhua.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.ui.bean.WeChatToken;
import com.misavik.nianhua.util.UserPreferences;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ApiSession;
import network.RequestFactory;
import stubserver.ApiServer;

/** RequestFactory / TokenRequest / JsonRequest and ApiSession.requestGet, against the server and a local page. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private ApiServer server;
    /**
     * The local page in use, stopped in tearDown. The last test stops its first page itself before
     * it starts a second one, so only one is running at a time.
     */
    private HttpServer page;
    /** What the local page received: method, content type, body, query. */
    private final List<String[]> received = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.stop(0);
        }
    }

    /** A local page answering status and text to every request; returns its URL. */
    private String page(int status, String text) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            synchronized (received) {
                received.add(new String[] {ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Content-Type"),
                        new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), ex.getRequestURI().getRawQuery()});
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length sent is the byte count of the UTF-8 text, not its character count.
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        page.start();
        // The "/" context matches every path, so /page is served by the handler above.
        return "http://127.0.0.1:" + page.getAddress().getPort() + "/page";
    }

    private static TypeToken<BaseServerResponse<User>> userType() {
        // The anonymous subclass keeps the full generic type, so Gson parses data as a User.
        return new TypeToken<BaseServerResponse<User>>() {
        };
    }

    @Test
    public void loginReplyIsParsedAndItsTokenStoredEvenWhenTheListenerThrows() {
        // Clearing the token first means the check below can pass only if this reply stored it.
        UserPreferences.getInstance().setToken("");
        Map<String, Object> body = new HashMap<>();
        body.put("oauth_type", "qq");
        body.put("oauth_id", "qq-openid-0002");
        AtomicReference<BaseServerResponse<User>> got = new AtomicReference<>();
        RequestFactory.requestPlain(Request.THIRD_PARTY_LOGIN, body, userType(), r -> {
            got.set(r);
            // The listener throws after recording the reply, so the token checks below show the
            // token is stored even when the listener fails.
            throw new IllegalStateException("a failing listener");
        }, e -> fail("error " + e));
        // the listener's exception would surface here, from the main looper Volley delivers on
        TestEnv.idleUntil(() -> got.get() != null, 15000);

        assertEquals("20000", got.get().code);
        assertEquals(2, got.get().data.getUid());
        assertEquals("老园丁", got.get().data.getNickname());
        String stored = UserPreferences.getInstance().getToken();
        assertEquals(got.get().token, stored);
        // Asking the server who owns the stored token shows it is a live token for uid 2, not just
        // any string.
        assertEquals(2, server.userByToken(stored).get("uid").getAsInt());
    }

    @Test
    public void replyWithAFailedCodeClearsTheSessionAfterTheListener() {
        // loginAs leaves uid 3 cached in the session; that same instance is compared with
        // assertSame below.
        String token = TestEnv.loginAs(3);
        User cached = ApiSession.getInstance().getCurrentUser();

        List<BaseServerResponse<User>> replies = new ArrayList<>();
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        RequestFactory.requestPlain(Request.GET_USER_INFO, body, userType(), replies::add, e -> fail("error " + e));
        TestEnv.idleUntil(() -> replies.size() == 1, 15000);
        assertEquals("山茶", replies.get(0).data.getNickname());
        // success: the session keeps its user
        assertSame(cached, ApiSession.getInstance().getCurrentUser());

        body.put("token", "a-token-the-server-never-gave");
        RequestFactory.requestPlain(Request.GET_USER_INFO, body, userType(), replies::add, e -> fail("error " + e));
        TestEnv.idleUntil(() -> replies.size() == 2, 15000);
        assertEquals("50002", replies.get(1).code);
        // 50002, the server no longer knows the token: the stored user and token are gone
        assertNull(ApiSession.getInstance().getCurrentUser());
        assertEquals("", UserPreferences.getInstance().getToken());
    }

    @Test
    public void bodyGoesAsJsonAndHttp401ClearsTheSession() throws Exception {
        // The page answers 401 to every request, so the error listener is always the one called.
        String url = page(401, "{\"code\":\"40100\"}");
        TestEnv.loginAs(1);
        User cached = ApiSession.getInstance().getCurrentUser();
        Map<String, Object> body = new HashMap<>();
        body.put("token", "t-1");
        body.put("page", 2);
        AtomicReference<VolleyError> error = new AtomicReference<>();
        RequestFactory.requestPlain(url, body, userType(), r -> fail("answered " + r), error::set);
        TestEnv.idleUntil(() -> error.get() != null, 15000);

        assertEquals(401, error.get().networkResponse.statusCode);
        // assertNotSame passes whether the cached user was cleared to null or replaced.
        assertNotSame(cached, ApiSession.getInstance().getCurrentUser());
        synchronized (received) {
            assertEquals("POST", received.get(0)[0]);
            assertEquals("application/json; charset=utf-8", received.get(0)[1]);
            // Parsing both sides compares JSON trees, so the HashMap's key order does not matter.
            assertEquals(JsonParser.parseString("{\"token\":\"t-1\",\"page\":2}"), JsonParser.parseString(received.get(0)[2]));
            received.clear();
        }
        // no body given: an empty JSON object is sent
        error.set(null);
        RequestFactory.requestPlain(url, null, userType(), r -> fail("answered " + r), error::set);
        TestEnv.idleUntil(() -> error.get() != null, 15000);
        synchronized (received) {
            assertEquals("{}", received.get(0)[2]);
        }
    }

    @Test
    public void loadImageDeliversTheServersPicture() {
        AtomicReference<Bitmap> got = new AtomicReference<>();
        // Turns the API base URL into the server's URL for user 2's avatar.
        String url = server.baseUrl().replace("/api/", "/img/avatar/2.png");
        RequestFactory.loadImage(url, got::set, e -> fail("error " + e));
        TestEnv.idleUntil(() -> got.get() != null, 15000);
        assertEquals(160, got.get().getWidth());
        assertEquals(160, got.get().getHeight());
        assertEquals(0xFF7FB77E, got.get().getPixel(80, 80)); // user 2's colour in the seed
    }

    @Test
    public void requestGetSendsItsParametersInTheQueryParsesTheAnswerAndRejectsAFailedStatus() throws Exception {
        // as WXEntryActivity exchanges the sign-in code for a token (its URL ends in "?")
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "app");
        // The value holds a space, slash, equals sign and ampersand, to check the encoding: the
        // space becomes + and the rest are percent-escaped, as the set below shows.
        params.put("code", "c 1/=&");
        String url = page(200, "{\"access_token\":\"AT-1\",\"openid\":\"OPEN-1\",\"refresh_token\":\"RT-1\",\"expires_in\":7200}");
        WeChatToken token = ApiSession.getInstance().requestGet(url + "?", params, "", new TypeToken<WeChatToken>() {
        });
        synchronized (received) {
            assertEquals("GET", received.get(0)[0]);
            assertEquals("", received.get(0)[2]);
            // Compared as a set because a HashMap gives its parameters in no fixed order.
            assertEquals(Set.of("appid=app", "code=c+1%2F%3D%26"), Set.of(received.get(0)[3].split("&")));
        }
        assertEquals("AT-1", token.getAccess_token());
        assertEquals("OPEN-1", token.getOpenid());
        assertEquals("RT-1", token.getRefresh_token());

        // Stopped first, so that page then holds only the new server and tearDown stops that one.
        page.stop(0);
        String failing = page(500, "{}");
        HttpException e = assertThrows(HttpException.class, () -> ApiSession.getInstance().requestGet(failing, params, "",
                new TypeToken<WeChatToken>() {
                }));
        // The exception's message is the HTTP status as text.
        assertEquals("500", e.getMessage());
    }
}
