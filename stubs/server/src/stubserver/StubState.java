/*
 * Part of the stub API server (stubs/server), a small working replacement of the app's API server
 * for local runs and tests, written from the app's callers of each Request constant. This class
 * holds the server's state (loaded from seed.json, then changed only in memory) and does the work
 * of each endpoint. Pictures are kept as paths ("/img/...") and made absolute when answered.
 *
 * Plant identification from a photo is not done here: no served package can do it. START_APPRAISE
 * records the apply with its photo and answers the whole knowledge list as the candidates.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class StubState {

    static final String OK = "20000", BAD = "40000", RELOGIN = "50002";

    /** A failed request: answered with HTTP 200 and this code and message. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A successful answer: its data, message and (for a login) the token issued. */
    static final class Answer {
        final JsonElement data;
        final String message, token;

        Answer(JsonElement data, String message, String token) {
            this.data = data;
            this.message = message;
            this.token = token;
        }
    }

    /** A served file: content type and bytes. */
    static final class Blob {
        final String type;
        final byte[] bytes;

        Blob(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final String[] PLANT_TEXTS = { "preferred_common_name", "description", "growth", "blooming",
            "pruning", "pests", "interesting", "hardiness_zone_min", "hardiness_zone_max" };

    private final String origin;
    private final List<JsonObject> users, articles, comments, favourites, wallpapers, actives, messages, plants, applies;
    private final JsonObject version, start;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, String> clientIds = new HashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private int uploadCount;

    /** @param origin "http://127.0.0.1:port", the start of every absolute URL answered */
    StubState(String origin, JsonObject seed) {
        this.origin = origin;
        users = records(seed, "users", "avatar");
        articles = records(seed, "articles", "article");
        comments = records(seed, "comments", null);
        favourites = records(seed, "favourites", null);
        wallpapers = records(seed, "wallpapers", "wallpaper");
        actives = records(seed, "actives", "active");
        messages = records(seed, "messages", null);
        plants = records(seed, "plants", "plant");
        applies = records(seed, "applies", "apply");
        version = seed.has("version") ? seed.getAsJsonObject("version") : new JsonObject();
        start = seed.has("start") ? seed.getAsJsonObject("start") : new JsonObject();
    }

    /** The seed list {@code name}; each item of a pictured kind gets its generated picture's path if it has none. */
    private static List<JsonObject> records(JsonObject seed, String name, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray()) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            String field = "avatar".equals(kind) ? "avatar" : "pic";
            if (kind != null && str(r, field).isEmpty()) {
                r.addProperty(field, "/img/" + kind + "/" + num(r, "avatar".equals(kind) ? "uid" : "id") + ".png");
            }
            list.add(r);
        }
        return list;
    }

    // ---------------------------------------------------------------- endpoints

    /** Does the work of /api/{@code name}; null when there is no such endpoint. */
    synchronized Answer call(String name, JsonObject in) {
        switch (name) {
        case "third_party_login": return login(in);
        case "bind_push": return bindPush(in);
        case "logout": return logout(in);
        case "get_user_info": return ok(userOut(user(needUid(in))));
        case "update_nickname": return updateUser(in, "nickname", "nickname");
        case "update_phone": return updateUser(in, "phone", "tel");
        case "update_sex": return updateUser(in, "sex", "sex");
        case "update_feeling": return updateUser(in, "feeling", "feeling");
        case "uploadimg": return uploadAvatar(in);
        case "article_list": return ok(page(newestFirst(articles, "update_time"), in, a -> articleOut(a, num(a, "id"))));
        case "article_detail": return articleDetail(in);
        case "article_comment": return articleComment(in);
        case "add_collection": return addCollection(in);
        case "delete_colletion": return deleteCollection(in);
        case "colletion_list": return collectionList(in);
        case "wallpaper_list": return ok(page(newestFirst(wallpapers, "id"), in, w -> pictured(w)));
        case "wallpaper_detail": return ok(pictured(find(wallpapers, "id", needInt(in, "id"), "壁纸不存在"), "sub_title"));
        case "active_list": return ok(page(newestFirst(actives, "id"), in, a -> pictured(a, "sub_title")));
        case "active_detail":
            return ok(pictured(find(actives, "id", needInt(in, "id"), "活动不存在"), "sub_title", "content"));
        case "message_list": return messageList(in);
        case "appraise_list": return appraiseList(in);
        case "my_appraise_list": {
            int uid = needUid(in);
            return ok(page(filter(newestFirst(applies, "create_time"), a -> num(a, "uid") == uid), in, this::appraiseOut));
        }
        case "start_appraise": return startAppraise(in);
        case "save_appraise_result": return saveAppraiseResult(in);
        case "appraise_result": return ok(appraiseResultOut(find(applies, "id", needInt(in, "id"), "鉴定不存在")));
        case "check_version": return checkVersion(in);
        case "start": {
            JsonArray pics = new JsonArray();
            for (int i = 1; i <= array(start, "pics").size(); i++) {
                pics.add(abs("/img/start/" + i + ".png"));
            }
            return ok(obj("pic", pics, "update_time", start.has("update_time") ? start.get("update_time").getAsLong() : 0L));
        }
        default: return null;
        }
    }

    private Answer login(JsonObject in) {
        String type = need(in, "oauth_type"), oauthId = need(in, "oauth_id");
        JsonObject u = first(users, r -> type.equals(str(r, "oauth_type")) && oauthId.equals(str(r, "oauth_id")));
        String message = "登录成功";
        if (u == null) {
            int uid = nextId(users, "uid");
            String nickname = str(in, "oauth_nickname").trim(), avatar = str(in, "oauth_avatar").trim();
            u = obj("uid", uid, "nickname", nickname.isEmpty() ? "花友" + uid : nickname,
                    "avatar", avatar.isEmpty() ? "/img/avatar/" + uid + ".png" : avatar,
                    "sex", "", "tel", "", "feeling", "", "oauth_type", type, "oauth_id", oauthId);
            users.add(u);
            message = "注册成功";
        }
        return new Answer(userOut(u), message, issueToken(num(u, "uid")));
    }

    private Answer bindPush(JsonObject in) {
        int uid = needUid(in);
        String cid = str(in, "cid").trim();
        if (cid.isEmpty()) {
            clientIds.remove(uid); // no client id: the user gets no pushes
        } else {
            clientIds.put(uid, cid);
        }
        return new Answer(null, "绑定成功", null);
    }

    private Answer logout(JsonObject in) {
        int uid = needUid(in);
        if (optInt(in, "uid", uid) != uid) {
            throw bad("用户信息不匹配");
        }
        tokens.remove(str(in, "token").trim());
        return new Answer(null, "已退出登录", null);
    }

    private Answer updateUser(JsonObject in, String field, String key) {
        JsonObject u = user(needUid(in));
        String value = need(in, field).trim();
        if ("nickname".equals(field) && value.length() > 20) {
            throw bad("昵称不能超过20个字");
        } else if ("phone".equals(field) && !value.matches("[0-9+\\- ]{3,20}")) {
            throw bad("手机号格式不正确");
        } else if ("sex".equals(field) && !"男".equals(value) && !"女".equals(value)) {
            throw bad("性别只能是男或女");
        } else if ("feeling".equals(field) && value.length() > 60) {
            throw bad("签名不能超过60个字");
        }
        u.addProperty(key, value);
        return new Answer(userOut(u), "修改成功", null);
    }

    private Answer uploadAvatar(JsonObject in) {
        JsonObject u = user(needUid(in));
        String path = storeUpload(need(in, "avatar"));
        u.addProperty("avatar", path);
        return new Answer(obj("avatar", abs(path)), "上传成功", null);
    }

    private Answer articleDetail(JsonObject in) {
        JsonObject a = find(articles, "id", needInt(in, "id"), "文章不存在");
        int uid = optUid(in), aid = num(a, "id");
        JsonArray list = new JsonArray();
        for (JsonObject c : filter(comments, c -> num(c, "aid") == aid)) {
            JsonObject author = findOrNull(users, "uid", num(c, "uid"));
            list.add(obj("id", num(c, "id"), "nickname", author == null ? "" : str(author, "nickname"),
                    "avatar", author == null ? "" : abs(str(author, "avatar")), "content", str(c, "content"),
                    "create_time", c.get("create_time").getAsLong()));
        }
        return ok(obj("id", aid, "title", str(a, "title"), "share", abs("/share/article?id=" + aid),
                "fav", uid > 0 && favourite(uid, aid) != null, "comments", list));
    }

    private Answer articleComment(JsonObject in) {
        int uid = needUid(in);
        int aid = num(find(articles, "id", needInt(in, "aid"), "文章不存在"), "id");
        String content = str(in, "content").trim();
        if (content.isEmpty() || content.length() > 500) {
            throw bad(content.isEmpty() ? "评论内容不能为空" : "评论不能超过500个字");
        }
        JsonObject c = obj("id", nextId(comments, "id"), "aid", aid, "uid", uid, "content", content, "create_time", now());
        comments.add(c);
        return new Answer(c.deepCopy(), "评论成功", null);
    }

    private Answer addCollection(JsonObject in) {
        int uid = needUid(in);
        int aid = num(find(articles, "id", needInt(in, "aid"), "文章不存在"), "id");
        if (favourite(uid, aid) != null) {
            return new Answer(null, "已收藏", null);
        }
        favourites.add(obj("id", nextId(favourites, "id"), "uid", uid, "aid", aid, "create_time", now()));
        return new Answer(null, "收藏成功", null);
    }

    private Answer deleteCollection(JsonObject in) {
        JsonObject f = favourite(needUid(in), needInt(in, "aid"));
        if (f == null) {
            return new Answer(null, "未收藏该文章", null);
        }
        favourites.remove(f);
        return new Answer(null, "取消收藏成功", null);
    }

    /** The user's favourites, newest first, as Articles: id = the favourite's id, aid = the article's. */
    private Answer collectionList(JsonObject in) {
        int uid = needUid(in);
        List<JsonObject> mine = filter(newestFirst(favourites, "create_time"),
                f -> num(f, "uid") == uid && findOrNull(articles, "id", num(f, "aid")) != null);
        return ok(page(mine, in, f -> {
            JsonObject o = articleOut(findOrNull(articles, "id", num(f, "aid")), num(f, "aid"));
            o.addProperty("id", num(f, "id"));
            return o;
        }));
    }

    private Answer messageList(JsonObject in) {
        optUid(in);
        String type = str(in, "type").trim();
        List<JsonObject> wanted = filter(newestFirst(messages, "create_time"), m -> type.isEmpty() || type.equals(str(m, "type")));
        return ok(page(wanted, in, m -> obj("id", num(m, "id"), "title", str(m, "title"), "message", str(m, "message"),
                "create_time", m.get("create_time").getAsLong())));
    }

    /** Finished applies of all users, nearest to (x = latitude, y = longitude) first. */
    private Answer appraiseList(JsonObject in) {
        double lat = needDouble(in, "x"), lng = needDouble(in, "y");
        List<JsonObject> done = filter(applies, a -> num(a, "status") == 1);
        done.sort(Comparator.comparingDouble(a -> distance(lat, lng, a)));
        return ok(page(done, in, this::appraiseOut));
    }

    private Answer startAppraise(JsonObject in) {
        int uid = needUid(in);
        if (str(in, "apply").trim().isEmpty()) {
            throw bad("请上传要鉴定的图片");
        }
        double lat = needDouble(in, "x"), lng = needDouble(in, "y");
        String path = storeUpload(str(in, "apply"));
        int id = nextId(applies, "id");
        long now = now();
        applies.add(obj("id", id, "uid", uid, "latitude", lat, "longitude", lng, "area", str(in, "area").trim(),
                "status", 0, "knowledge_id", 0, "pic", path, "create_time", now, "update_time", now));
        // No identification: every plant of the knowledge list is a candidate.
        JsonArray candidates = new JsonArray();
        plants.forEach(p -> candidates.add(plantOut(p)));
        return new Answer(obj("apply_id", id, "knowledge", candidates), "已提交鉴定", null);
    }

    private Answer saveAppraiseResult(JsonObject in) {
        int uid = needUid(in);
        JsonObject a = find(applies, "id", needInt(in, "apply_id"), "鉴定不存在");
        if (num(a, "uid") != uid) {
            throw bad("只能保存自己的鉴定结果");
        }
        a.addProperty("knowledge_id", num(find(plants, "id", needInt(in, "knowledge_id"), "植物不存在"), "id"));
        a.addProperty("status", 1);
        a.addProperty("update_time", now());
        return new Answer(appraiseOut(a), "保存成功", null);
    }

    private Answer checkVersion(JsonObject in) {
        String app = str(in, "app").trim(), known = str(version, "app");
        if (str(version, "version").isEmpty() || !app.isEmpty() && !known.isEmpty() && !app.equalsIgnoreCase(known)) {
            throw bad("暂无该平台的版本");
        }
        return ok(obj("version", str(version, "version"), "url", abs("/download/" + str(version, "name")),
                "name", str(version, "name")));
    }

    // ---------------------------------------------------------------- answers' shapes (the app's beans)

    private JsonObject userOut(JsonObject u) {
        return obj("uid", num(u, "uid"), "nickname", str(u, "nickname"), "avatar", abs(str(u, "avatar")),
                "sex", str(u, "sex"), "tel", str(u, "tel"), "feeling", str(u, "feeling"));
    }

    private JsonObject articleOut(JsonObject a, int aid) {
        return obj("id", num(a, "id"), "aid", aid, "title", str(a, "title"), "sub_title", str(a, "sub_title"),
                "pic", abs(str(a, "pic")), "update_time", a.get("update_time").getAsLong());
    }

    /** A wallpaper or active: id, pic, title and the {@code texts} asked for (sub_title, content). */
    private JsonObject pictured(JsonObject r, String... texts) {
        JsonObject o = obj("id", num(r, "id"), "pic", abs(str(r, "pic")), "title", str(r, "title"));
        for (String k : texts) {
            o.addProperty(k, str(r, k));
        }
        return o;
    }

    private JsonObject plantOut(JsonObject p) {
        JsonObject o = obj("id", num(p, "id"));
        for (String k : PLANT_TEXTS) {
            o.addProperty(k, str(p, k));
        }
        o.addProperty("pic", abs(str(p, "pic")));
        o.addProperty("selected", false);
        return o;
    }

    /** The plant an apply was appraised as: null while it is not finished (status 1) or its plant is gone. */
    private JsonObject plantOf(JsonObject apply) {
        return num(apply, "status") == 1 ? findOrNull(plants, "id", optInt(apply, "knowledge_id", 0)) : null;
    }

    private JsonObject appraiseOut(JsonObject a) {
        JsonObject owner = findOrNull(users, "uid", num(a, "uid"));
        JsonObject plant = plantOf(a);
        return obj("id", num(a, "id"), "status", num(a, "status"), "area", str(a, "area"),
                "nickname", owner == null ? "" : str(owner, "nickname"),
                "title", plant == null ? "" : str(plant, "preferred_common_name"),
                "avatar", owner == null ? "" : abs(str(owner, "avatar")), "pic", abs(str(a, "pic")),
                "latitude", a.get("latitude").getAsDouble(), "longitude", a.get("longitude").getAsDouble(),
                "update_time", a.get("update_time").getAsLong());
    }

    private JsonObject appraiseResultOut(JsonObject a) {
        int id = num(a, "id");
        JsonObject owner = findOrNull(users, "uid", num(a, "uid"));
        JsonObject plant = plantOf(a);
        return obj("id", id, "share", abs("/share/appraise?id=" + id), "pic", abs(str(a, "pic")), "area", str(a, "area"),
                "userinfo", owner == null ? null : userOut(owner), "update_time", a.get("update_time").getAsLong(),
                "knowledge", plant == null ? null : plantOut(plant));
    }

    // ---------------------------------------------------------------- files and share pages

    /** The picture or download at {@code path} ("/img/..." or "/download/..."), or null. */
    synchronized Blob file(String path) {
        Blob blob = files.get(path);
        if (blob != null) {
            return blob;
        }
        String[] parts = path.split("/");
        if (path.equals("/download/" + str(version, "name"))) {
            byte[] bytes = new byte[version.has("size") ? num(version, "size") : 65536];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (i * 31 + 7); // stand-in content of the package file
            }
            blob = new Blob("application/vnd.android.package-archive", bytes);
        } else if (parts.length == 4 && "img".equals(parts[1]) && parts[3].matches("\\d{1,9}\\.png")) {
            String kind = parts[2];
            int id = Integer.parseInt(parts[3].substring(0, parts[3].length() - 4));
            String colour;
            if ("start".equals(kind)) {
                if (id < 1 || id > array(start, "pics").size()) {
                    return null;
                }
                colour = array(start, "pics").get(id - 1).getAsString();
            } else {
                List<JsonObject> owners = "avatar".equals(kind) ? users : "article".equals(kind) ? articles
                        : "wallpaper".equals(kind) ? wallpapers : "active".equals(kind) ? actives
                        : "plant".equals(kind) ? plants : "apply".equals(kind) ? applies : null;
                JsonObject owner = owners == null ? null : findOrNull(owners, "avatar".equals(kind) ? "uid" : "id", id);
                if (owner == null) {
                    return null;
                }
                colour = owner.has("color") ? str(owner, "color") : null;
            }
            int[] size = Pictures.size(kind);
            blob = new Blob("image/png", Pictures.solidPng(size[0], size[1], Pictures.colour(colour, path)));
        }
        if (blob != null) {
            files.put(path, blob);
        }
        return blob;
    }

    /** The web page a shared article ("article") or appraisal ("appraise") links to, or null. */
    synchronized String sharePage(String kind, int id) {
        JsonObject r = findOrNull("article".equals(kind) ? articles : applies, "id", id);
        if (r == null) {
            return null;
        }
        String title, text;
        if ("article".equals(kind)) {
            title = str(r, "title");
            text = str(r, "sub_title") + "\n\n" + str(r, "content");
        } else {
            JsonObject plant = plantOf(r);
            title = plant == null ? "鉴定中" : "鉴定结果：" + str(plant, "preferred_common_name");
            text = str(r, "area") + (plant == null ? "" : "\n\n" + str(plant, "description"));
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1><img src=\"" + html(abs(str(r, "pic"))) + "\" style=\"max-width:100%\"><p>"
                + html(text).replace("\n", "<br>") + "</p></body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Decodes a "data:image/...;base64,..." URI (line breaks in the Base64 allowed) and keeps it as an upload. */
    private String storeUpload(String dataUri) {
        String s = dataUri.trim();
        int comma = s.indexOf(',');
        if (!s.startsWith("data:") || comma < 0 || !s.substring(0, comma).endsWith(";base64")) {
            throw bad("图片数据格式不正确");
        }
        String type = s.substring(5, comma - ";base64".length()).trim().toLowerCase();
        if (!type.startsWith("image/")) {
            throw bad("只能上传图片");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(s.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            throw bad("图片数据无法解码");
        }
        if (bytes.length == 0) {
            throw bad("图片数据为空");
        }
        String ext = type.equals("image/jpeg") || type.equals("image/jpg") ? "jpg" : type.substring(6).replaceAll("[^a-z0-9]", "");
        String path = "/img/upload/" + (++uploadCount) + "." + ext;
        files.put(path, new Blob(type, bytes));
        return path;
    }

    // ---------------------------------------------------------------- tokens and views for tests

    synchronized String issueToken(int uid) {
        user(uid);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    synchronized JsonObject userByToken(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        return uid == null ? null : view(findOrNull(users, "uid", uid));
    }

    synchronized List<JsonObject> comments(int articleId) {
        List<JsonObject> out = new ArrayList<>();
        filter(comments, c -> num(c, "aid") == articleId).forEach(c -> out.add(view(c)));
        return out;
    }

    synchronized Set<Integer> favourites(int uid) {
        Set<Integer> out = new LinkedHashSet<>();
        filter(favourites, f -> num(f, "uid") == uid).forEach(f -> out.add(num(f, "aid")));
        return out;
    }

    synchronized JsonObject apply(int id) {
        return view(findOrNull(applies, "id", id));
    }

    synchronized String clientId(int uid) {
        return clientIds.get(uid);
    }

    /** A copy of a stored record with its picture paths made absolute (and no seed colour). */
    private JsonObject view(JsonObject r) {
        if (r == null) {
            return null;
        }
        JsonObject o = r.deepCopy();
        o.remove("color");
        for (String k : new String[] { "pic", "avatar" }) {
            if (o.has(k)) {
                o.addProperty(k, abs(str(o, k)));
            }
        }
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static Answer ok(JsonElement data) {
        return new Answer(data, "成功", null);
    }

    private static Failure bad(String message) {
        return new Failure(BAD, message);
    }

    private String abs(String path) {
        return path.isEmpty() || path.startsWith("http://") || path.startsWith("https://") ? path : origin + path;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** A JSON object of key/value pairs (values: String, Number, Boolean, JsonElement or null). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** The uid of the body's token; "50002" when it is missing or no longer known. */
    private int needUid(JsonObject in) {
        String token = str(in, "token").trim();
        Integer uid = tokens.get(token);
        if (uid == null || findOrNull(users, "uid", uid) == null) {
            throw new Failure(RELOGIN, token.isEmpty() ? "请先登录" : "登录已过期，请重新登录");
        }
        return uid;
    }

    /** As needUid, but 0 when no token is sent. */
    private int optUid(JsonObject in) {
        return str(in, "token").trim().isEmpty() ? 0 : needUid(in);
    }

    private JsonObject user(int uid) {
        return find(users, "uid", uid, "用户不存在");
    }

    private JsonObject favourite(int uid, int aid) {
        return first(favourites, r -> num(r, "uid") == uid && num(r, "aid") == aid);
    }

    private static JsonObject find(List<JsonObject> list, String key, int id, String notFound) {
        JsonObject r = findOrNull(list, key, id);
        if (r == null) {
            throw bad(notFound);
        }
        return r;
    }

    private static JsonObject findOrNull(List<JsonObject> list, String key, int id) {
        return first(list, r -> num(r, key) == id);
    }

    /** The first record that {@code matches}, or null. */
    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> matches) {
        for (JsonObject r : list) {
            if (matches.test(r)) {
                return r;
            }
        }
        return null;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : list) {
            if (keep.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    private static int nextId(List<JsonObject> list, String key) {
        int max = 0;
        for (JsonObject r : list) {
            max = Math.max(max, num(r, key));
        }
        return max + 1;
    }

    /** A sorted copy, largest {@code key} first (ties: larger id first). */
    private static List<JsonObject> newestFirst(List<JsonObject> list, String key) {
        List<JsonObject> copy = new ArrayList<>(list);
        Comparator<JsonObject> byKey = Comparator.comparingLong(r -> r.get(key).getAsLong());
        copy.sort(byKey.thenComparingInt(r -> num(r, "id")).reversed());
        return copy;
    }

    /** Page {@code page} (from 1) of {@code pagesize} items (default 15, at most 100), each turned into its answer. */
    private static JsonArray page(List<JsonObject> list, JsonObject in, Function<JsonObject, JsonObject> out) {
        int page = Math.max(1, optInt(in, "page", 1));
        int size = Math.min(100, Math.max(1, optInt(in, "pagesize", 15)));
        JsonArray answer = new JsonArray();
        for (long i = (long) (page - 1) * size; i < Math.min(list.size(), (long) page * size); i++) {
            answer.add(out.apply(list.get((int) i)));
        }
        return answer;
    }

    /** Metres between (lat, lng) and an apply's position (haversine). */
    private static double distance(double lat, double lng, JsonObject a) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(a.get("latitude").getAsDouble());
        double dl = Math.toRadians(a.get("longitude").getAsDouble() - lng);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static int num(JsonObject r, String key) {
        return r.get(key).getAsInt();
    }

    /** The field as text ("" when absent, null or not a plain value); numbers come as their text. */
    static String str(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String need(JsonObject in, String name) {
        if (str(in, name).trim().isEmpty()) {
            throw bad("缺少参数：" + name);
        }
        return str(in, name);
    }

    private static double needDouble(JsonObject in, String name) {
        String s = need(in, name).trim();
        try {
            double d = Double.parseDouble(s);
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                return d;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw bad("参数无效：" + name);
    }

    private static int needInt(JsonObject in, String name) {
        double d = needDouble(in, name);
        if (d != Math.rint(d) || Math.abs(d) > Integer.MAX_VALUE) {
            throw bad("参数无效：" + name);
        }
        return (int) d;
    }

    private static int optInt(JsonObject in, String name, int fallback) {
        return str(in, name).trim().isEmpty() ? fallback : needInt(in, name);
    }
}
