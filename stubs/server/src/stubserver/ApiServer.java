/*
 * Stub API server: a small working replacement of the app's JSON API server for local runs and
 * tests, written from the app's callers of each com.misavik.nianhua.ui.bean.Request constant
 * (JDK com.sun.net.httpserver + Gson). It keeps real state in memory, starting from seed.json:
 * users and tokens, articles with comments and favourites, wallpapers, actives, notices, appraisal
 * applies with their photos and positions, the plant knowledge list, the app version and the
 * start-page pictures.
 *
 * Plant identification is NOT done: no served package can identify a plant from a photo, so
 * START_APPRAISE stores the apply and answers the whole knowledge list as the candidates.
 *
 * Paths:
 *   POST /api/<constant name in lower case>  JSON body (query parameters are merged in as well);
 *        answer {"code","message","data"[,"token"]} with HTTP 200: "20000" success, "40000" a
 *        missing or bad field, "50002" a token missing or no longer known.
 *   GET  /img/...                pictures: uploads as sent, else generated solid-colour PNGs
 *   GET  /download/<name>        the newest version's file (stand-in bytes, not an installable package)
 *   GET  /share/article?id=N, /share/appraise?id=N   plain web pages the share links point to
 *   GET  /sns/...                the stand-in of WeChat's sign-in API (WeChatSns)
 *   anything else                HTTP 404
 *
 * Start alone: java -cp <classes>:gson-2.10.1.jar stubserver.ApiServer [port]   (default 8080)
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final StubState state;
    private final WeChatSns weChat;
    private volatile boolean verbose;

    private ApiServer(HttpServer http, JsonObject seed) {
        this.http = http;
        this.state = new StubState("http://127.0.0.1:" + http.getAddress().getPort(), seed);
        this.weChat = new WeChatSns("http://127.0.0.1:" + http.getAddress().getPort());
        this.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1:{@code port} (0 = a free port) with fresh state from the seed file. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer server = new ApiServer(http, loadSeed());
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/api/": the value for the app's nianhua.api.base property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    /** "http://127.0.0.1:<port>/": the value for the app's nianhua.wechat.base property. */
    public String weChatBase() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        final ApiServer server = start(port);
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        System.out.println(server.baseUrl() + " " + server.weChatBase());
        // The server's dispatcher thread keeps running until the process is killed.
    }

    // ---------------------------------------------------------------- what the server now holds (for tests)

    /** Logs a user in directly: a new token of user {@code uid}. */
    public String issueToken(int uid) {
        return state.issueToken(uid);
    }

    /** Makes the server forget a token, as when it is overdue. */
    public void expireToken(String token) {
        state.expireToken(token);
    }

    /** The stored user of a token (uid, nickname, avatar, sex, tel, feeling, oauth_type, oauth_id), or null. */
    public JsonObject userByToken(String token) {
        return state.userByToken(token);
    }

    /** The stored comments of an article, oldest first (id, aid, uid, content, create_time). */
    public List<JsonObject> comments(int articleId) {
        return state.comments(articleId);
    }

    /** The article ids user {@code uid} holds as favourites. */
    public Set<Integer> favourites(int uid) {
        return state.favourites(uid);
    }

    /** The stored apply (id, uid, latitude, longitude, area, status, knowledge_id, pic, create_time, update_time), or null. */
    public JsonObject apply(int id) {
        return state.apply(id);
    }

    /** The openid the WeChat sign-in stand-in gives for an authorization code. */
    public String weChatOpenId(String code) {
        return WeChatSns.openId(code);
    }

    /** The push client id bound to user {@code uid}, or null. */
    public String clientId(int uid) {
        return state.clientId(uid);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            StubState.Blob blob = null;
            if (path.startsWith("/api/")) {
                api(exchange, path.substring("/api/".length()));
                return;
            } else if (path.startsWith("/img/") || path.startsWith("/download/")) {
                blob = state.file(path);
            } else if (path.startsWith("/sns/")) {
                blob = weChat.call(path.substring("/sns/".length()), query(exchange));
            } else if (path.equals("/share/article") || path.equals("/share/appraise")) {
                String id = StubState.str(query(exchange), "id");
                String page = id.matches("\\d{1,9}")
                        ? state.sharePage(path.substring("/share/".length()), Integer.parseInt(id)) : null;
                blob = page == null ? null : new StubState.Blob("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            if (blob == null) {
                notFound(exchange);
            } else {
                send(exchange, 200, blob.type, blob.bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String name) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject in = query(exchange);
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        try {
            if (!text.isEmpty()) {
                JsonElement body = JsonParser.parseString(text);
                if (body.isJsonObject()) {
                    for (String key : body.getAsJsonObject().keySet()) {
                        in.add(key, body.getAsJsonObject().get(key));
                    }
                } else if (!body.isJsonNull()) {
                    throw new StubState.Failure(StubState.BAD, "请求数据格式不正确");
                }
            }
            StubState.Answer done = state.call(name, in);
            if (done == null) {
                notFound(exchange);
                return;
            }
            answer.addProperty("code", StubState.OK);
            answer.addProperty("message", done.message);
            answer.add("data", done.data == null ? JsonNull.INSTANCE : done.data);
            if (done.token != null) {
                answer.addProperty("token", done.token);
            }
        } catch (JsonParseException e) {
            failure(answer, StubState.BAD, "请求数据格式不正确");
        } catch (StubState.Failure e) {
            failure(answer, e.code, e.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void failure(JsonObject answer, String code, String message) {
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", JsonNull.INSTANCE);
    }

    /** The query parameters as a JSON object of strings. */
    private static JsonObject query(HttpExchange exchange) throws UnsupportedEncodingException {
        JsonObject out = new JsonObject();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        // A length sets the Content-Length header; -1 means no body.
        exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.flush();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The seed: system property stubserver.seed, else stubs/server/seed.json, else the class path's /seed.json. */
    private static JsonObject loadSeed() throws IOException {
        String property = System.getProperty("stubserver.seed");
        File file = new File(property != null ? property : "stubs/server/seed.json");
        InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
                : property == null ? ApiServer.class.getResourceAsStream("/seed.json") : null;
        if (in == null) {
            throw new IOException("seed not found: " + file.getAbsolutePath() + (property == null ? " nor class path /seed.json" : ""));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
