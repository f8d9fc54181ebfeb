// Stand-in for the app's backend (MeldaBex Insights): the account side. Users (from stubs/server/data/users.json
// plus those registered at run time), sign-in sessions, JWT access/refresh tokens, topic subscriptions, reading
// lists, read history and contact messages, all kept in memory.
package com.meldabex.stubserver;

import static com.meldabex.stubserver.Content.fail;
import static com.meldabex.stubserver.Content.ok;
import static com.meldabex.stubserver.Content.s;
import static com.meldabex.stubserver.StubServer.json;
import static com.meldabex.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

final class Accounts {
    /** A user as the server keeps it. */
    static final class User {
        final JsonObject profile; // userId, title, firstname, lastname, username, source, mailPreference, companySize, exclusiveAccess, subscriptionCodes
        String password;
        final Set<String> topics = new CopyOnWriteArraySet<>();
        final LinkedHashMap<String, Long> readingList = new LinkedHashMap<>();
        final Set<String> removed = new LinkedHashSet<>();
        final List<JsonObject> readHistory = new ArrayList<>();

        User(JsonObject profile, String password) {
            this.profile = profile;
            this.password = password;
        }

        String username() { return s(profile, "username"); }
    }

    private static final String EXPIRED = "Your session has expired. Please sign in again.";
    private final Content content;
    private final Map<String, String> settings;
    private final Map<String, User> users = new LinkedHashMap<>(); // by lower-case e-mail
    private final Map<String, User> sessions = new HashMap<>(), refreshTokens = new HashMap<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final String jwtKey = UUID.randomUUID() + Long.toHexString(new SecureRandom().nextLong());

    Accounts(JsonArray data, Content content, Map<String, String> settings) {
        this.content = content;
        this.settings = settings;
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : data) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            User u = new User(d, s(d, "password"));
            d.remove("password");
            d.remove("topics").getAsJsonArray().forEach(t -> u.topics.add(content.topicId(t.getAsString())));
            d.remove("readingList").getAsJsonArray().forEach(a -> u.readingList.put(a.getAsString(), now));
            users.put(u.username().toLowerCase(Locale.ROOT), u);
        }
    }

    synchronized List<JsonObject> contactMessages() { return new ArrayList<>(contactMessages); }

    synchronized List<String> readingList(String username) {
        User u = users.get(username.toLowerCase(Locale.ROOT));
        return u == null ? null : new ArrayList<>(u.readingList.keySet());
    }

    // ---------------------------------------------------------------- who is calling

    private static boolean hasCredentials(StubServer.Req r) {
        return r.header("userToken") != null || r.header("Authorization") != null;
    }

    /** The user named by the request's headers: userToken, "MKAUTH base64(userToken:t)", or a JWT access token. */
    synchronized User optionalUser(StubServer.Req r) {
        String t = r.header("userToken"), auth = r.header("Authorization");
        if (t == null && auth != null && auth.startsWith("MKAUTH ")) {
            try {
                String decoded = new String(Base64.getDecoder().decode(auth.substring(7).trim()), StandardCharsets.UTF_8);
                if (decoded.startsWith("userToken:")) t = decoded.substring("userToken:".length());
            } catch (IllegalArgumentException ignored) {
                // not base64: no user
            }
        } else if (t == null && auth != null) {
            return userForJwt(auth.startsWith("Bearer ") ? auth.substring(7) : auth);
        }
        return t == null ? null : sessions.get(t);
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private String jwt(User u, long ttlSeconds) {
        long now = System.currentTimeMillis() / 1000;
        String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64(StubServer.GSON.toJson(obj("sub", u.username(), "uid", u.profile.get("userId"), "iat", now,
                "exp", now + ttlSeconds, "jti", UUID.randomUUID().toString())).getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64(StubServer.hmac(jwtKey, head + "." + body));
    }

    private User userForJwt(String token) {
        String[] p = token.trim().split("\\.");
        if (p.length != 3 || !b64(StubServer.hmac(jwtKey, p[0] + "." + p[1])).equals(p[2])) return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
        return users.get(s(claims, "sub").toLowerCase(Locale.ROOT));
    }

    private JsonObject issueTokens(User u) {
        String refresh = UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(refresh, u);
        return obj("accessToken", jwt(u, 3600), "refreshToken", refresh);
    }

    private String tokenOf(StubServer.Req r) {
        String t = r.header("userToken");
        if (t != null) return t;
        String auth = r.header("Authorization");
        try {
            String d = auth != null && auth.startsWith("MKAUTH ") ? new String(Base64.getDecoder().decode(auth.substring(7).trim()), StandardCharsets.UTF_8) : "";
            return d.startsWith("userToken:") ? d.substring(10) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- replies

    /** Sign-in style reply: success plus the user fields under "user"; tokens also as access_token/refresh_token headers. */
    private StubServer.Res userReply(User u, String sessionToken, String successMessage) {
        JsonObject user = u.profile.deepCopy();
        user.addProperty("userToken", sessionToken);
        JsonObject body = obj("success", true, "error", "0", "localizedError", "", "user", user);
        if (successMessage != null) body.addProperty("successMessage", successMessage);
        JsonObject tokens = issueTokens(u);
        return json(body).header("access_token", s(tokens, "accessToken")).header("refresh_token", s(tokens, "refreshToken"));
    }

    private String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        return token;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static boolean passwordOk(String p) {
        return p.length() >= 8 && p.length() <= 15 && p.chars().anyMatch(Character::isDigit) && p.chars().anyMatch(Character::isLetter);
    }

    // ---------------------------------------------------------------- routing (/api/<v>/user/<name>)

    synchronized StubServer.Res route(String name, StubServer.Req r) {
        boolean post = "POST".equals(r.method);
        switch (name) {
            case "login": {
                if (!post) return json(405, fail("405", "POST only"));
                JsonObject b = r.json();
                User u = users.get(str(b, "username").toLowerCase(Locale.ROOT));
                String password = b.has("password") && !b.get("password").isJsonNull() ? b.get("password").getAsString() : "";
                if (u == null || password.isEmpty() || !u.password.equals(password)) {
                    return json(fail("1", "The email address or password you entered is incorrect."));
                }
                return userReply(u, newSession(u), null);
            }
            case "register": return post ? register(r) : json(405, fail("405", "POST only"));
            case "forgotpassword": {
                String email = str(r.json(), "email");
                if (!users.containsKey(email.toLowerCase(Locale.ROOT))) return json(fail("1", "We could not find an account for " + email + "."));
                passwordResets.add(email);
                JsonObject reply = obj("success", true, "error", "0", "localizedError", "",
                        "successMessage", "We have sent instructions for resetting your password to " + email + ".");
                return json(reply);
            }
            case "auth": { // userAuthURL: JWT migration of a signed-in user
                JsonObject b = r.json();
                User u = sessions.get(str(b, "userToken"));
                if (u == null || !u.username().equalsIgnoreCase(str(b, "userEmail"))) return json(fail("5", EXPIRED));
                return json(ok(issueTokens(u)));
            }
            case "navpreferences": {
                User u = optionalUser(r);
                if (u == null && hasCredentials(r)) return json(fail("5", EXPIRED));
                return json(ok(obj("navigationItems", content.categories(u, "true".equals(r.q.get("includeAll")), r.base))));
            }
            default:
        }
        User u = optionalUser(r);
        if (u == null) return json(fail("5", EXPIRED));
        switch (name) {
            case "get": return userReply(u, tokenOf(r) != null ? tokenOf(r) : newSession(u), null);
            case "logout": {
                sessions.values().removeIf(x -> x == u);
                refreshTokens.values().removeIf(x -> x == u);
                return json(obj("success", true, "error", "0", "localizedError", ""));
            }
            case "browsenodepreferences": {
                JsonArray items = r.json().has("navigationItems") ? r.json().getAsJsonArray("navigationItems") : new JsonArray();
                for (JsonElement e : items) {
                    if (content.topic(str(e.getAsJsonObject(), "id")) == null) return json(fail("1", "Unknown topic " + str(e.getAsJsonObject(), "id")));
                }
                for (JsonElement e : items) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("subscribed") && !o.get("subscribed").getAsBoolean()) u.topics.remove(str(o, "id"));
                    else u.topics.add(str(o, "id"));
                }
                return json(ok(obj("subscribedCount", u.topics.size(), "navigationItems", content.categories(u, false, r.base))));
            }
            case "readinglist": {
                JsonArray results = new JsonArray();
                List<String> ids = new ArrayList<>(u.readingList.keySet());
                for (int i = ids.size() - 1; i >= 0; i--) {
                    JsonObject a = content.item(ids.get(i));
                    if (a != null) results.add(content.stub(a, r.base, u));
                }
                return json(ok(obj("totalCount", results.size(), "results", results, "removedArticles", u.removed)));
            }
            case "readinglistupdate": {
                if (!post) return json(405, fail("405", "POST only"));
                JsonArray rejected = new JsonArray();
                JsonArray list = r.json().has("articles") ? r.json().getAsJsonArray("articles") : new JsonArray();
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    String id = str(o, "articleId");
                    long ts = o.has("timestamp") ? o.get("timestamp").getAsLong() : System.currentTimeMillis() / 1000;
                    int action = o.has("action") ? o.get("action").getAsInt() : -1;
                    if (content.item(id) == null || action < 0 || action > 3) {
                        rejected.add(id);
                    } else if (action == 1) {
                        u.readingList.remove(id);
                        u.readingList.put(id, ts);
                        u.removed.remove(id);
                    } else if (action == 0) {
                        if (u.readingList.remove(id) != null) u.removed.add(id);
                    } else {
                        u.readHistory.add(obj("articleId", id, "timestamp", ts, "offline", action == 3));
                    }
                }
                return json(ok(obj("totalCount", u.readingList.size(), "rejected", rejected)));
            }
            case "deletereadhistory": {
                int n = u.readHistory.size();
                u.readHistory.clear();
                return json(ok(obj("deleted", n)));
            }
            default: return json(404, fail("404", "No such endpoint: " + r.path));
        }
    }

    /** registerURL: a new account, or (with user headers / originalEmail) an edit of the caller's account. */
    private StubServer.Res register(StubServer.Req r) {
        JsonObject body = r.json(), in = body.has("user") ? body.getAsJsonObject("user") : new JsonObject();
        boolean editing = body.has("originalEmail") || in.has("userId");
        User me = editing ? optionalUser(r) : null;
        if (editing && (me == null || body.has("originalEmail") && !me.username().equalsIgnoreCase(str(body, "originalEmail")))) {
            return json(fail("5", EXPIRED));
        }
        String email = str(in, "username"), password = in.has("password") ? in.get("password").getAsString() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return json(fail("2", "Please enter a valid email address."));
        User other = users.get(email.toLowerCase(Locale.ROOT));
        if (other != null && other != me) return json(fail("3", "An account already exists for " + email + "."));
        if (str(in, "firstname").isEmpty() || str(in, "lastname").isEmpty()) return json(fail("2", "Please enter your first and last name."));
        if (!(editing && password.isEmpty())) {
            if (!passwordOk(password)) return json(fail("4", "Passwords need 8 to 15 characters with at least one letter and one number."));
            if (!password.equals(in.has("confirmPassword") ? in.get("confirmPassword").getAsString() : "")) return json(fail("4", "The passwords do not match."));
        }
        User u = me;
        if (u == null) {
            int id = users.values().stream().mapToInt(x -> x.profile.get("userId").getAsInt()).max().orElse(1000) + 1;
            u = new User(obj("userId", id, "exclusiveAccess", false), password);
        } else {
            users.remove(u.username().toLowerCase(Locale.ROOT));
            if (!password.isEmpty()) u.password = password;
        }
        JsonObject p = u.profile;
        p.addProperty("username", email);
        p.addProperty("firstname", str(in, "firstname"));
        p.addProperty("lastname", str(in, "lastname"));
        p.addProperty("title", in.has("title") ? str(in, "title") : str(p, "title"));
        p.addProperty("source", in.has("source") ? str(in, "source") : str(p, "source"));
        p.addProperty("mailPreference", in.has("mailPreference") ? in.get("mailPreference").getAsInt() : 0);
        p.addProperty("companySize", in.has("companySize") ? in.get("companySize").getAsInt() : 0);
        p.add("subscriptionCodes", in.has("subscriptionCodes") ? in.getAsJsonArray("subscriptionCodes") : new JsonArray());
        users.put(email.toLowerCase(Locale.ROOT), u);
        return editing ? userReply(u, tokenOf(r), "Your account details have been updated.")
                : userReply(u, newSession(u), "Thank you for registering, " + str(in, "firstname") + ".");
    }

    /** UserServiceBaseURL + /v2/auth/token: form client_id, grant_type=refresh_token, refresh_token → new token pair. */
    synchronized StubServer.Res refresh(StubServer.Req r) {
        if (!"POST".equals(r.method)) return json(405, obj("error", "invalid_request", "error_description", "POST only"));
        Map<String, String> form = StubServer.parseForm(r.body);
        String client = r.header("client_id");
        if (client != null && !client.equals(settings.get("idp_client_id"))) return json(401, obj("error", "invalid_client"));
        if (!"refresh_token".equals(form.get("grant_type"))) return json(400, obj("error", "unsupported_grant_type"));
        User u = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
        if (u == null) return json(401, obj("error", "invalid_grant", "error_description", "Unknown or used refresh token"));
        return json(issueTokens(u));
    }

    /** contactUsURL / contactAuthorURL: the message is kept; only the HTTP status matters to the app. */
    synchronized StubServer.Res contact(StubServer.Req r, boolean author, boolean deviceTokenOk) {
        if (!"POST".equals(r.method)) return json(405, fail("405", "POST only"));
        User u = optionalUser(r);
        if (author && u == null) return json(401, fail("5", EXPIRED));
        if (!author && !deviceTokenOk) return json(403, fail("403", "Missing or invalid authToken"));
        JsonObject msg = r.json();
        for (String k : new String[] {"name", "email", "message"}) {
            if (str(msg, k).isEmpty()) return json(400, fail("2", "Missing field " + k));
        }
        msg.addProperty("kind", author ? "contactAuthor" : "contactUs");
        msg.addProperty("user", u == null ? null : u.username());
        msg.addProperty("receivedAt", System.currentTimeMillis());
        contactMessages.add(msg);
        return json(ok(obj("messageId", contactMessages.size())));
    }
}
