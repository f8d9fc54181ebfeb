// Stand-in for the app's backend (MeldaBex Insights): a local HTTP server on 127.0.0.1 whose answers are
// computed from the JSON data in stubs/server/data and from each request. HTTP plumbing, routing, config,
// device token and the external-service stand-ins (Brightcove, Bitly, location lookup, smart-link tracker).
package com.meldabex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {
    static final Path DATA = Paths.get("stubs/server/data");
    static final Path SETTINGS_XML = Paths.get("src/main/res/values/settings.xml");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Map<String, String> settings;
    final Content content;
    final Accounts accounts;
    private final JsonObject config;
    private final Map<String, Boolean> toggles = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> shortLinks = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> smartLinkClicks = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> intakeEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> analyticsHits = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean intakeUnavailable, singlePoster, noContactReasons;
    private volatile boolean tokenUnavailable;
    private final HttpServer server;
    private final ServerSocket front;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        settings = readSettings();
        config = read("config.json").getAsJsonObject();
        config.getAsJsonObject("toggles").entrySet().forEach(e -> toggles.put(e.getKey(), e.getValue().getAsBoolean()));
        content = new Content(read("navigation.json").getAsJsonObject(), read("articles.json").getAsJsonArray(),
                read("podcasts.json").getAsJsonArray(), read("videos.json").getAsJsonArray(),
                read("collections.json").getAsJsonObject(), read("lookups.json").getAsJsonObject());
        accounts = new Accounts(read("users.json").getAsJsonArray(), content, settings);
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        executor.execute(this::accept);
    }

    /**
     * The app's client sends '{' and '}' unencoded in query strings (navigation item ids), which the JDK server
     * refuses: the front socket percent-encodes them in each request line (one request per connection).
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> forward(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void forward(Socket client) {
        try (Socket c = client; Socket back = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                line.writeBytes(b == '{' ? "%7B".getBytes() : b == '}' ? "%7D".getBytes() : new byte[] {(byte) b});
                if (b == '\n') break;
            }
            back.getOutputStream().write(line.toByteArray());
            executor.execute(() -> {
                try {
                    in.transferTo(back.getOutputStream());
                } catch (IOException ignored) {
                    // the exchange is over
                }
            });
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Starts the server on the given port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(settingsPort());
        System.out.println("MeldaBex stand-in backend at " + s.baseUrl() + " (config: " + s.baseUrl() + "/config?app=android)");
    }

    public static int settingsPort() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(DATA.resolve("server.properties").toFile())) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA.resolve("server.properties"), e);
        }
        return Integer.parseInt(p.getProperty("port", "18089").trim());
    }

    public int port() { return front.getLocalPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** Switches a toggle sent in the config's "toggles" list. */
    public void setToggle(String name, boolean state) { toggles.put(name, state); }

    /** Switches the config's rateApp.showRateAppAndroid (null: left out). */
    public void setShowRateApp(Boolean show) {
        if (show == null) config.getAsJsonObject("rateApp").remove("showRateAppAndroid");
        else config.getAsJsonObject("rateApp").addProperty("showRateAppAndroid", show);
    }

    /** Leaves the top-level navigation item with this id out of the browse-items replies (null: none left out). */
    public void hideNavigationRoot(String id) { content.hiddenRoot = id; }

    /** While set, the video list (videoURL) is empty. */
    public void setVideosEmpty(boolean empty) { content.videosEmpty = empty; }

    /** While set, the video list (videoURL) answers 503 (service unavailable). */
    public void setVideosUnavailable(boolean unavailable) { content.videosUnavailable = unavailable; }

    /** While set, the video catalog lists only a video's MP4 source and the articles' video entries have no description. */
    public void setBareVideos(boolean bare) { content.bareVideos = bare; }

    /** While set, the browse-items replies are unsuccessful ("success": false, no items). */
    public void setBrowseItemsFailing(boolean failing) { content.browseItemsFailing = failing; }

    /** Contact-us / contact-author messages received so far (oldest first). */
    public List<JsonObject> contactMessages() { return accounts.contactMessages(); }

    /** Article ids on the reading list of the user with this e-mail, or null for an unknown user. */
    public List<String> readingList(String username) { return accounts.readingList(username); }

    /** Smart-link clicks posted to the tracker stand-in. */
    public List<JsonObject> smartLinkClicks() { return new ArrayList<>(smartLinkClicks); }

    /** Crash-reporting events accepted by the intake endpoint (oldest first). */
    public List<JsonObject> intakeEvents() { return new ArrayList<>(intakeEvents); }

    /** Adobe Mobile analytics hits received (oldest first): {rsid, pageName, action, contextData}. */
    public List<JsonObject> analyticsHits() { return new ArrayList<>(analyticsHits); }

    /** While set, the intake endpoint answers 503 (service unavailable) and keeps nothing. */
    public void setIntakeUnavailable(boolean unavailable) { intakeUnavailable = unavailable; }

    /** While set, the device-token endpoint answers 503 (service unavailable). */
    public void setTokenUnavailable(boolean unavailable) { tokenUnavailable = unavailable; }

    /** The articles' hero type ("default"; "full-bleed" for a full hero). */
    public void setHeroType(String type) { content.heroType = type; }

    /** While set, the article with this id comes back cut short (unparseable JSON); null: none. */
    public void setArticleUnreadable(String id) { content.unreadableArticle = id; }

    /** While set, Brightcove gives each video a single (http) poster source instead of two. */
    public void setSinglePoster(boolean single) { singlePoster = single; }

    /** While set, the lookup of contact reasons answers with no entries. */
    public void setNoContactReasons(boolean none) { noContactReasons = none; }

    // ---------------------------------------------------------------- request handling

    /** One request: parsed query, headers, body and the base URL (scheme://host:port) it came in on. */
    static final class Req {
        final String method, path, body, base;
        final Map<String, String> q;
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            q = parseForm(ex.getRequestURI().getRawQuery());
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        String q(String key, String def) { return q.getOrDefault(key, def); }

        int qi(String key, int def) {
            try {
                return Integer.parseInt(q.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    /** A reply: status, content type, body and extra headers. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Res header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res json(JsonElement body) { return json(200, body); }

    static Res html(int status, String body) {
        return new Res(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = route(new Req(ex));
        } catch (RuntimeException e) {
            res = json(500, obj("success", false, "error", "500", "localizedError", String.valueOf(e)));
        }
        res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Connection", "close");
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        if (!head && res.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private Res route(Req r) {
        String p = r.path;
        if (p.startsWith("/api/4.0.1/") || p.startsWith("/api/5.0.1/")) {
            String name = p.substring("/api/4.0.1/".length());
            switch (name) {
                case "auth": return deviceToken(r);
                case "social": return json(Content.ok(config.get("social")));
                case "lookup": return json(noContactReasons ? Content.ok(new JsonArray()) : content.lookup(r.q("type", "contactreasons")));
                case "contactus": return accounts.contact(r, false, validDeviceToken(Content.s(r.json(), "authToken")));
                case "contactauthor": return accounts.contact(r, true, true);
                default:
                    if (name.startsWith("user/")) return accounts.route(name.substring(5), r);
                    return content.route(name, r, accounts.optionalUser(r));
            }
        }
        if (p.equals("/config")) return json(config(r));
        if (p.equals("/userservice/v2/auth/token")) return accounts.refresh(r);
        if (p.startsWith("/brightcove/videos/")) return brightcove(r, p.substring("/brightcove/videos/".length()));
        if (p.equals("/bitly/v4/shorten")) return shorten(r);
        if (p.startsWith("/s/")) {
            String target = shortLinks.get(p.substring(3));
            return target == null ? html(404, "<html><body>Unknown short link</body></html>") : new Res(302, null, new byte[0]).header("Location", target);
        }
        if (p.equals("/") || p.equals("/location") || p.equals("/location/")) return location(r);
        if (p.equals("/smartlink/track")) return smartLink(r);
        if (p.startsWith("/api/v2/protocol/event/")) return intake(r);
        if (p.startsWith("/b/ss/")) return analyticsHit(r, p.split("/")[3]);
        if (p.startsWith("/images/")) return image(r, p.substring("/images/".length()));
        if (p.startsWith("/insights/") || p.startsWith("/podcasts/")) return content.webPage(r, p.substring(p.indexOf('/', 1) + 1));
        if (p.startsWith("/pages/")) return content.infoPage(p.substring("/pages/".length()));
        return json(404, obj("success", false, "error", "404", "localizedError", "No such endpoint: " + p));
    }

    // ---------------------------------------------------------------- config and device token

    private JsonObject config(Req r) {
        JsonObject c = config.deepCopy();
        c.remove("_comment");
        JsonObject feeds = new JsonObject();
        config.getAsJsonObject("feeds").entrySet().forEach(e -> feeds.addProperty(e.getKey(), r.base + e.getValue().getAsString()));
        c.add("feeds", feeds);
        JsonObject banner = c.getAsJsonObject("promoBanner");
        if (banner.get("url").getAsString().startsWith("/")) banner.addProperty("url", r.base + banner.get("url").getAsString());
        JsonArray t = new JsonArray();
        synchronized (toggles) {
            toggles.forEach((k, v) -> t.add(obj("name", k, "state", v)));
        }
        c.add("toggles", t);
        return obj("response", c);
    }

    static byte[] hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmacHex(String key, String data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hmac(key, data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private Res deviceToken(Req r) {
        if (tokenUnavailable) return json(503, obj("success", false, "error", "503", "localizedError", "Service unavailable"));
        String id = r.q.get("deviceid"), hash = r.q.get("devicehash");
        if (id == null || hash == null || !hmacHex(settings.get("feed_config_secret_key"), id).equalsIgnoreCase(hash)) {
            return json(403, obj("success", false, "error", "403", "localizedError", "Invalid device hash"));
        }
        // Stateless token: the device id plus a signature, so it can be checked later (e.g. contact-us authToken).
        String b64 = Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8));
        return json(Content.ok(obj("token", b64 + "." + hmacHex(settings.get("feed_config_secret_key"), "device-token:" + id))));
    }

    boolean validDeviceToken(String token) {
        if (token == null || token.indexOf('.') < 0) return false;
        try {
            String id = new String(Base64.getUrlDecoder().decode(token.substring(0, token.indexOf('.'))), StandardCharsets.UTF_8);
            return token.substring(token.indexOf('.') + 1).equals(hmacHex(settings.get("feed_config_secret_key"), "device-token:" + id));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- external-service stand-ins

    private Res brightcove(Req r, String id) {
        String key = settings.get("brightcove_policy_key");
        if (!key.equals(r.header("BCOV-Policy"))) {
            return json(401, arr(obj("error_code", "INVALID_POLICY_KEY", "message", "Request policy key is missing or invalid")));
        }
        JsonObject v = content.video(id);
        if (v == null) return json(404, arr(obj("error_code", "VIDEO_NOT_FOUND", "message", "The designated resource was not found.")));
        String poster = r.base + "/images/poster-" + id + ".jpg";
        JsonObject mp4 = obj("src", r.base + "/media/" + id + ".mp4", "container", "MP4", "codec", "H264", "width", 1280,
                "height", 720, "avg_bitrate", 1500000, "duration", v.get("duration"), "size", 0);
        return json(obj("id", id, "account_id", settings.get("brightcove_account_id"), "name", v.get("name"),
                "description", v.get("description"), "duration", v.get("duration"),
                "poster_sources", singlePoster ? arr(obj("src", poster)) : arr(obj("src", poster + "?w=1280"), obj("src", poster)),
                "thumbnail_sources", arr(obj("src", poster + "?w=160")),
                "sources", content.bareVideos ? arr(mp4) : arr(obj("src", r.base + "/media/" + id + ".m3u8", "type", "application/x-mpegURL"),
                        obj("src", r.base + "/media/" + id + ".mpd", "type", "application/dash+xml"), mp4)));
    }

    private Res shorten(Req r) {
        if (!settings.get("bitly_access_token").equals(r.header("Authorization"))) {
            return json(403, obj("message", "FORBIDDEN", "description", "Invalid access token"));
        }
        JsonElement lu = r.json().get("long_url");
        String longUrl = lu == null || lu.isJsonNull() ? "" : lu.getAsString();
        if (!longUrl.startsWith("http://") && !longUrl.startsWith("https://")) {
            return json(400, obj("message", "INVALID_ARG_LONG_URL", "description", "long_url must be an http(s) URL"));
        }
        String code;
        synchronized (shortLinks) {
            code = shortLinks.entrySet().stream().filter(e -> e.getValue().equals(longUrl)).map(Map.Entry::getKey).findFirst()
                    .orElse(null);
            if (code == null) {
                // Bitly answers 201 for a newly shortened URL and 200 for one it has already
                // shortened. This stub always answers 200 and shows the difference only by handing
                // back the earlier code.
                code = "m" + Integer.toString(shortLinks.size() + 1, 36);
                shortLinks.put(code, longUrl);
            }
        }
        String link = r.base + "/s/" + code;
        return json(obj("link", link, "id", link.substring(link.indexOf("//") + 2), "long_url", longUrl));
    }

    private Res location(Req r) {
        if (!settings.get("location_api_key").equals(r.q.get("api-key"))) {
            return json(401, obj("message", "You have not provided a valid API Key."));
        }
        String ip = r.q("ip", r.ex.getRemoteAddress().getAddress().getHostAddress());
        return json(obj("ip", ip, "country_code", content.country(ip)));
    }

    private Res smartLink(Req r) {
        if (!"POST".equals(r.method)) return json(405, obj("error", "POST only"));
        if (!settings.get("smart_link_access_key").equals(r.header("X-Access-Key"))
                || !hmacHex(settings.get("smart_link_signature_key"), r.body).equalsIgnoreCase(String.valueOf(r.header("X-Signature")))) {
            return json(401, obj("error", "invalid access key or signature"));
        }
        JsonObject click = obj("query", r.ex.getRequestURI().getRawQuery(), "body", r.json(),
                "receivedAt", System.currentTimeMillis());
        smartLinkClicks.add(click);
        return json(obj("status", "ok", "clickId", smartLinkClicks.size()));
    }

    /** Crittercism-style event intake: POST {"events": [{type, id, timestamp, attributes}]} from the app id in the settings. */
    private Res intake(Req r) {
        if (!"POST".equals(r.method)) return json(405, obj("error", "POST only"));
        if (!settings.get("crittercism_app_id").equals(r.header("CRAppId"))) return json(401, obj("error", "unknown app id"));
        if (intakeUnavailable) return json(503, obj("error", "intake unavailable"));
        JsonElement events = r.json().get("events");
        if (events == null || !events.isJsonArray()) return json(400, obj("error", "no events"));
        events.getAsJsonArray().forEach(e -> intakeEvents.add(e.getAsJsonObject()));
        return json(202, obj("accepted", events.getAsJsonArray().size()));
    }

    /** Adobe Mobile data collection: POST /b/ss/{rsid}/0/JAVA-{version}/s{n}, form body whose context data nests as "&c.&k=v&a.&k=v&.a&.c". */
    private Res analyticsHit(Req r, String rsid) {
        if (!"POST".equals(r.method)) return json(405, obj("error", "POST only"));
        JsonObject data = new JsonObject();
        String pageName = null, prefix = "";
        for (String pair : r.body.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            if (i < 0 && k.endsWith(".")) prefix += k;
            else if (i < 0 && k.startsWith(".")) prefix = prefix.substring(0, prefix.length() - k.length());
            else if (prefix.startsWith("c.")) data.addProperty(prefix.substring(2) + k, v);
            else if (prefix.isEmpty() && k.equals("pageName")) pageName = v;
        }
        analyticsHits.add(obj("rsid", rsid, "pageName", pageName, "action", data.get("a.action"), "contextData", data));
        return new Res(200, null, new byte[0]);
    }

    /** A generated placeholder picture; its colour follows the name, its width the w= parameter (16:9). */
    private Res image(Req r, String name) {
        int w = Math.max(16, Math.min(2000, r.qi("w", 640))), h = w * 9 / 16;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        boolean png = name.endsWith(".png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, png ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Res(200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    static JsonElement read(String file) {
        try {
            return JsonParser.parseString(Files.readString(DATA.resolve(file)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + DATA.resolve(file), e);
        }
    }

    /** The <string> entries of the app's settings.xml (shared secrets and keys). */
    static Map<String, String> readSettings() {
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(SETTINGS_XML.toFile())
                    .getElementsByTagName("string");
            Map<String, String> m = new HashMap<>();
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                m.put(e.getAttribute("name"), e.getTextContent().trim());
            }
            return m;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + SETTINGS_XML.toAbsolutePath(), e);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static JsonElement el(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof JsonElement) return (JsonElement) o;
        if (o instanceof Number) return new JsonPrimitive((Number) o);
        if (o instanceof Boolean) return new JsonPrimitive((Boolean) o);
        if (o instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) o) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(o.toString());
    }

    /** A JSON object from alternating keys and values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(el(x));
        return a;
    }
}
