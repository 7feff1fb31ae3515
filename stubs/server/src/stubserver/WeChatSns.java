/*
 * Part of the stub API server (stubs/server): a plain stand-in of WeChat's sign-in API, the four
 * sns/ calls of WXEntryActivity, served under /sns/ so that the app's WeChat login runs here (the
 * app finds it through the system property nianhua.wechat.base). Written from WXEntryActivity's
 * callers and its beans WeChatToken, WeChatResponse and WeChatUser; it holds no WeChat user: the
 * openid is made from the code, the nickname from the openid, the head image is a generated picture.
 * appid and secret are not checked. Every answer is JSON with HTTP 200; a refused call has "errcode".
 *
 *   GET /sns/oauth2/access_token?code=C            access_token, refresh_token, openid (the same code
 *                                                  always gives the same openid); no code: errcode 40029
 *   GET /sns/auth?access_token=A&openid=O          errcode 0 for a token issued here for O, else 40001
 *   GET /sns/oauth2/refresh_token?refresh_token=R  a new access_token for a refresh token issued here, else 40030
 *   GET /sns/userinfo?access_token=A&openid=O      openid, nickname, headimgurl; else errcode 40001
 *   GET /sns/headimg/O.png                         the head image
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;

final class WeChatSns {

    private final String origin;
    /** Issued access and refresh tokens, each with its openid. */
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();

    /** @param origin "http://127.0.0.1:port", the start of the head image URLs */
    WeChatSns(String origin) {
        this.origin = origin;
    }

    /** The openid code {@code code} gives. */
    static String openId(String code) {
        return "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** Answers /sns/{@code call} with the query {@code in}; null when there is no such call. */
    synchronized StubState.Blob call(String call, JsonObject in) {
        String openId = StubState.str(in, "openid"), refresh = StubState.str(in, "refresh_token");
        JsonObject out;
        switch (call) {
        case "oauth2/access_token": {
            String code = StubState.str(in, "code").trim();
            out = code.isEmpty() ? error(40029, "invalid code") : token(openId(code), UUID.randomUUID().toString());
            break;
        }
        case "oauth2/refresh_token":
            out = refreshTokens.containsKey(refresh) ? token(refreshTokens.get(refresh), refresh)
                    : error(40030, "invalid refresh_token");
            break;
        case "auth":
            out = valid(in) ? error(0, "ok") : error(40001, "invalid credential");
            break;
        case "userinfo":
            if (!valid(in)) {
                out = error(40001, "invalid credential");
                break;
            }
            out = new JsonObject();
            out.addProperty("openid", openId);
            out.addProperty("nickname", "微信用户" + openId.substring(openId.length() - 4));
            out.addProperty("headimgurl", origin + "/sns/headimg/" + openId + ".png");
            break;
        default:
            if (!call.matches("headimg/o[0-9a-f]{32}\\.png")) {
                return null;
            }
            int[] size = Pictures.size("avatar");
            return new StubState.Blob("image/png", Pictures.solidPng(size[0], size[1], Pictures.colour(null, call)));
        }
        return new StubState.Blob("application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A new access token of {@code openId}, with refresh token {@code refresh}. */
    private JsonObject token(String openId, String refresh) {
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, openId);
        refreshTokens.put(refresh, openId);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", access);
        out.addProperty("expires_in", 7200);
        out.addProperty("refresh_token", refresh);
        out.addProperty("openid", openId);
        out.addProperty("scope", "snsapi_userinfo");
        return out;
    }

    /** True when the access token was issued here for the openid. */
    private boolean valid(JsonObject in) {
        String openId = accessTokens.get(StubState.str(in, "access_token"));
        return openId != null && openId.equals(StubState.str(in, "openid"));
    }

    private static JsonObject error(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("errcode", code);
        out.addProperty("errmsg", message);
        return out;
    }
}
