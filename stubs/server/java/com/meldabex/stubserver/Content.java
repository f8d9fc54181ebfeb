// Stand-in for the app's backend (MeldaBex Insights): the content side. Articles, podcasts, videos, collections
// and the navigation tree come from stubs/server/data; home, most popular, browse feeds, collections, search,
// article JSON and the article web pages are computed from them and from the request.
package com.meldabex.stubserver;

import static com.meldabex.stubserver.StubServer.arr;
import static com.meldabex.stubserver.StubServer.el;
import static com.meldabex.stubserver.StubServer.json;
import static com.meldabex.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Content {
    private final JsonObject nav, lookups;
    private final List<JsonObject> articles = new ArrayList<>(), podcasts = new ArrayList<>(), collections = new ArrayList<>();
    private final Map<String, JsonObject> byId = new LinkedHashMap<>(), topics = new LinkedHashMap<>(), videos = new LinkedHashMap<>();
    private final Map<String, String> topicIdByName = new LinkedHashMap<>();
    volatile String hiddenRoot;
    volatile boolean videosEmpty, videosUnavailable, bareVideos, browseItemsFailing;
    volatile String heroType = "default", unreadableArticle;

    Content(JsonObject nav, JsonArray articleData, JsonArray podcastData, JsonArray videoData, JsonObject collectionData,
            JsonObject lookups) {
        this.nav = nav;
        this.lookups = lookups;
        for (JsonElement c : nav.getAsJsonArray("categories")) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("topics")) {
                JsonObject topic = t.getAsJsonObject().deepCopy();
                topic.addProperty("categoryId", c.getAsJsonObject().get("id").getAsString());
                topics.put(s(topic, "id"), topic);
                topicIdByName.put(s(topic, "name"), s(topic, "id"));
                if (topic.has("topics")) topic.getAsJsonArray("topics").forEach(sub -> topics.put(s(sub.getAsJsonObject(), "id"), sub.getAsJsonObject()));
            }
        }
        for (JsonElement e : articleData) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("path", "/insights/" + s(a, "slug"));
            JsonArray ids = new JsonArray();
            for (JsonElement t : a.getAsJsonArray("topics")) ids.add(topicIdByName.get(t.getAsString()));
            a.add("topics", ids);
            articles.add(a);
        }
        for (JsonElement e : podcastData) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("path", "/podcasts/" + s(p, "slug"));
            p.addProperty("postType", "podcast");
            p.addProperty("type", "article");
            p.addProperty("source", "MeldaBex Podcasts");
            p.addProperty("description", s(p, "shortDescription"));
            p.add("topics", new JsonArray());
            podcasts.add(p);
        }
        Comparator<JsonObject> newestFirst = Comparator.comparing((JsonObject o) -> s(o, "publishDate")).reversed();
        articles.sort(newestFirst);
        podcasts.sort(newestFirst);
        articles.forEach(a -> byId.put(s(a, "id"), a));
        podcasts.forEach(p -> byId.put(s(p, "id"), p));
        for (JsonElement e : videoData) videos.put(s(e.getAsJsonObject(), "brightcoveVideoId"), e.getAsJsonObject());
        for (JsonElement e : collectionData.getAsJsonArray("collections")) collections.add(e.getAsJsonObject());
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The usual reply envelope of the feed API. */
    static JsonObject ok(JsonElement response) {
        return obj("success", true, "error", "0", "localizedError", "", "response", response);
    }

    static JsonObject fail(String error, String message) {
        return obj("success", false, "error", error, "localizedError", message);
    }

    JsonObject item(String id) { return id == null ? null : byId.get(id); }

    JsonObject topic(String id) { return topics.get(id); }

    String topicId(String name) { return topicIdByName.get(name); }

    JsonObject video(String id) { return videos.get(id); }

    String country(String ip) {
        JsonObject c = lookups.getAsJsonObject("countries");
        return c.has(ip) ? s(c, ip) : s(c, "default");
    }

    /** lookUpURL: [{key, value:{reasons:[{id,title}]}}] for a list in lookups.json (type=contactreasons). */
    JsonObject lookup(String type) {
        JsonElement list = lookups.get(type.toLowerCase(Locale.ROOT));
        if (list == null || !list.isJsonArray()) return fail("1", "Unknown lookup type " + type);
        return ok(arr(obj("key", type, "value", obj("reasons", list))));
    }

    // ---------------------------------------------------------------- JSON shapes

    static JsonObject image(String base, String name, String title) {
        return obj("mediaURL", base + "/images/" + name + ".jpg", "contentType", "image/jpeg", "fileExtension", "jpg",
                "description", title, "altText", title, "width", "1280", "height", "720");
    }

    private static String authors(JsonObject a, String sep) {
        List<String> names = new ArrayList<>();
        a.getAsJsonArray("authors").forEach(x -> names.add(x.getAsString()));
        return String.join(sep, names);
    }

    private JsonArray tags(JsonObject a, Accounts.User u) {
        JsonArray tags = new JsonArray();
        for (JsonElement t : a.getAsJsonArray("topics")) {
            JsonObject topic = topics.get(t.getAsString());
            tags.add(obj("name", s(topic, "name"), "shortName", s(topic, "name"), "navigationItemId", s(topic, "id"),
                    "subscribed", u != null && u.topics.contains(s(topic, "id"))));
        }
        return tags;
    }

    /** An ArticleStub as the list parsers read it (ArticleStub.fromDocument, Page, SavedArticleDetail). */
    JsonObject stub(JsonObject a, String base, Accounts.User u) {
        JsonArray tags = tags(a, u);
        JsonArray display = new JsonArray();
        if (tags.size() > 0) display.add(tags.get(0));
        return obj("__type", s(a, "type"), "type", s(a, "type"), "id", s(a, "id"), "title", s(a, "title"),
                "authors", authors(a, ", "), "source", s(a, "source"), "shortDescription", s(a, "shortDescription"),
                "description", s(a, "description"), "publishDate", s(a, "publishDate"), "url", base + s(a, "path"),
                "postType", s(a, "postType"), "category", tags.size() > 0 ? s(tags.get(0).getAsJsonObject(), "name") : s(a, "source"),
                "hasVideo", a.has("videoId"), "isFullPageCerosInteractive", false, "mobileReady", true,
                "images", arr(image(base, s(a, "slug"), s(a, "title"))), "tags", tags, "displayTags", display);
    }

    private JsonObject collectionStub(JsonObject c, String base) {
        String category = "special".equals(s(c, "group")) ? "Special Collections" : "MeldaBex Classics";
        return obj("__type", "collection", "type", "collection", "id", s(c, "id"), "title", s(c, "title"),
                "description", s(c, "description"), "shortDescription", s(c, "description"), "publishDate", s(c, "publishDate"),
                "postType", "collection", "urlKey", "collectionURL", "category", category,
                "images", arr(image(base, "collection-" + s(c, "id").replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT), s(c, "title"))));
    }

    /** Full article JSON as data/Article.fromDocument reads it. */
    private JsonObject article(JsonObject a, String base, Accounts.User u) {
        StringBuilder body = new StringBuilder();
        if (a.has("body")) a.getAsJsonArray("body").forEach(p -> body.append("<p>").append(p.getAsString()).append("</p>"));
        else body.append("<p>").append(s(a, "description")).append("</p>");
        if (a.has("videoId")) body.append("[[Video v-").append(s(a, "videoId")).append("]]"); // where the article embeds its video
        JsonArray videoList = new JsonArray();
        if (a.has("videoId")) videoList.add(obj("id", "v-" + s(a, "videoId"), "assetId", "v-" + s(a, "videoId"), "articleId", s(a, "id"), "sort", 0,
                "headline", s(video(s(a, "videoId")), "headline"), "description", bareVideos ? null : s(video(s(a, "videoId")), "description"),
                "brightcoveVideoId", s(a, "videoId"), "previewImageURL", base + "/images/poster-" + s(a, "videoId") + ".jpg"));
        Set<String> mine = new LinkedHashSet<>();
        a.getAsJsonArray("topics").forEach(t -> mine.add(t.getAsString()));
        JsonArray related = new JsonArray();
        articles.stream().filter(o -> o != a && o.getAsJsonArray("topics").asList().stream().anyMatch(t -> mine.contains(t.getAsString())))
                .limit(3).forEach(o -> related.add(stub(o, base, u)));
        String url = base + s(a, "path"), title = s(a, "title");
        JsonObject img = image(base, s(a, "slug"), title);
        String names = authors(a, ", ");
        return obj("id", s(a, "id"), "title", title, "postType", s(a, "postType"), "contentType", "podcast".equals(s(a, "postType")) ? "Podcast" : "Article",
                "authors", names, "authorsByline", names.isEmpty() ? "" : "By " + names, "source", s(a, "source"),
                "description", s(a, "description"), "shortDescription", s(a, "shortDescription"),
                "displayDate", s(a, "publishDate").substring(0, 10), "publishDate", s(a, "publishDate"), "url", url,
                "body", body.toString(), "isExclusive", false, "showSource", true, "isFullPageCerosInteractive", false,
                "images", arr(img), "articleHero", obj("Type", heroType, "Image", img), "relatedArticles", related,
                "tags", tags(a, u), "videos", videoList,
                "socialShare", obj("twitter", title + " [[URL]]", "linkedin", title + " [[URL]]", "facebook", "[[URL]]"));
    }

    // ---------------------------------------------------------------- navigation

    private JsonObject navNode(String id, String name, int sort, String urlKey, boolean allowSub, boolean subscribed, JsonArray items, String base) {
        JsonObject n = obj("id", id, "name", name, "sort", sort, "allowSubscription", allowSub, "subscribed", subscribed, "items", items);
        if (urlKey != null) n.addProperty("urlKey", urlKey);
        if (base != null) n.add("image", image(base, "topic-" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"), name));
        return n;
    }

    private JsonObject topicNode(JsonObject t, int sort, Accounts.User u, String base) {
        JsonArray subtopics = new JsonArray();
        if (t.has("topics")) t.getAsJsonArray("topics").forEach(sub -> subtopics.add(topicNode(sub.getAsJsonObject(), subtopics.size(), u, base)));
        return navNode(s(t, "id"), s(t, "name"), sort, "browseURL", true, u != null && u.topics.contains(s(t, "id")), subtopics, base);
    }

    /** Topic categories with their topics; only subscribed topics (and non-empty categories) unless includeAll. */
    JsonArray categories(Accounts.User u, boolean includeAll, String base) {
        JsonArray out = new JsonArray();
        int sort = 0;
        for (JsonElement ce : nav.getAsJsonArray("categories")) {
            JsonObject c = ce.getAsJsonObject();
            JsonArray items = new JsonArray();
            int i = 0;
            for (JsonElement t : c.getAsJsonArray("topics")) {
                JsonObject node = topicNode(topics.get(s(t.getAsJsonObject(), "id")), i++, u, base);
                if (includeAll || node.get("subscribed").getAsBoolean()) items.add(node);
            }
            if (includeAll || items.size() > 0) out.add(navNode(s(c, "id"), s(c, "name"), sort++, null, false, false, items, null));
        }
        return out;
    }

    private JsonArray featuredNodes(String base) {
        JsonArray items = new JsonArray();
        int i = 0;
        for (JsonElement f : nav.getAsJsonArray("featured")) {
            JsonObject o = f.getAsJsonObject();
            items.add(navNode(s(o, "id"), s(o, "name"), i++, s(o, "urlKey"), false, false, new JsonArray(), base));
        }
        return items;
    }

    /** browseItemsURL: the four top-level items the drawer and the Topics screen look for. */
    private JsonObject browseItems(Accounts.User u, String base) {
        JsonArray roots = new JsonArray();
        int sort = 0;
        for (JsonElement re : nav.getAsJsonArray("roots")) {
            JsonObject r = re.getAsJsonObject();
            if (s(r, "id").equals(hiddenRoot)) continue;
            JsonArray items;
            switch (s(r, "role")) {
                case "explore":
                    items = categories(u, true, base);
                    JsonObject featured = nav.getAsJsonArray("roots").asList().stream().map(JsonElement::getAsJsonObject)
                            .filter(o -> "featured".equals(s(o, "role"))).findFirst().orElseThrow();
                    JsonArray withFeatured = arr(navNode(s(featured, "id"), s(featured, "name"), 0, null, false, false, featuredNodes(base), null));
                    withFeatured.addAll(items);
                    items = withFeatured;
                    break;
                case "categories": items = categories(u, true, base); break;
                case "subscribed":
                    items = new JsonArray();
                    int i = 0;
                    for (JsonObject t : topics.values()) if (u != null && u.topics.contains(s(t, "id"))) items.add(topicNode(t, i++, u, base));
                    break;
                default: items = featuredNodes(base);
            }
            roots.add(navNode(s(r, "id"), s(r, "name"), sort++, null, false, false, items, null));
        }
        return ok(obj("navigationItems", roots));
    }

    // ---------------------------------------------------------------- lists

    private List<JsonObject> editorsChoice() {
        return articles.stream().filter(a -> a.has("editorsChoice") && a.get("editorsChoice").getAsBoolean()).collect(Collectors.toList());
    }

    private List<JsonObject> popular() {
        List<JsonObject> l = new ArrayList<>(articles);
        l.sort(Comparator.comparingInt((JsonObject a) -> a.get("views").getAsInt()).reversed());
        return l;
    }

    /** Stubs for a navigation item, topic, category, featured entry, collection or the podcast item; null if unknown. */
    private List<JsonObject> feed(String navId, String base, Accounts.User u) {
        List<JsonObject> items;
        String featuredKey = nav.getAsJsonArray("featured").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(f -> s(f, "id").equals(navId)).map(f -> s(f, "urlKey")).findFirst().orElse("");
        if (s(nav.getAsJsonObject("podcasts"), "id").equals(navId)) {
            items = podcasts;
        } else if (topics.containsKey(navId)) {
            items = articles.stream().filter(a -> a.getAsJsonArray("topics").contains(el(navId))).collect(Collectors.toList());
        } else if (nav.getAsJsonArray("categories").asList().stream().anyMatch(c -> s(c.getAsJsonObject(), "id").equals(navId))) {
            items = articles.stream().filter(a -> a.getAsJsonArray("topics").asList().stream()
                    .anyMatch(t -> navId.equals(s(topics.get(t.getAsString()), "categoryId")))).collect(Collectors.toList());
        } else if (featuredKey.equals("mostPopularURL")) {
            items = popular();
        } else if (featuredKey.equals("getEditorsChoiceURL")) {
            items = editorsChoice();
        } else if (featuredKey.equals("specialCollectionURL") || featuredKey.equals("meldabexClassicsURL")) {
            return collections(featuredKey.equals("specialCollectionURL") ? "special" : "classics", base);
        } else if (nav.getAsJsonArray("roots").asList().stream().anyMatch(r -> s(r.getAsJsonObject(), "id").equals(navId))) {
            items = articles;
        } else {
            JsonObject c = collections.stream().filter(o -> s(o, "id").equals(navId)).findFirst().orElse(null);
            if (c == null) return null;
            items = new ArrayList<>();
            for (JsonElement id : c.getAsJsonArray("articles")) items.add(byId.get(id.getAsString()));
        }
        return items.stream().map(a -> stub(a, base, u)).collect(Collectors.toList());
    }

    private List<JsonObject> collections(String group, String base) {
        return collections.stream().filter(c -> group.equals(s(c, "group"))).map(c -> collectionStub(c, base)).collect(Collectors.toList());
    }

    /** Section-feed paging: one item per page, startpageindex/pagecount count pages (= items). */
    private static JsonObject paged(List<JsonObject> stubs, StubServer.Req r, int defaultCount) {
        int start = Math.max(0, r.qi("startpageindex", 0)), count = Math.max(1, r.qi("pagecount", Math.max(1, defaultCount)));
        JsonArray pages = new JsonArray();
        for (int i = start; i < Math.min(stubs.size(), start + count); i++) {
            pages.add(obj("template", "default", "sort", i, "items", arr(stubs.get(i))));
        }
        return ok(obj("totalResults", stubs.size(), "startPageIndex", start, "totalPages", stubs.size(), "pages", pages));
    }

    /** Search / most-popular paging: page (0-based) and resultsPerPage. */
    private static JsonObject results(List<JsonObject> stubs, StubServer.Req r) {
        int per = Math.max(1, r.qi("resultsPerPage", 10)), page = Math.max(0, r.qi("page", 0));
        List<JsonObject> slice = stubs.subList(Math.min(stubs.size(), page * per), Math.min(stubs.size(), (page + 1) * per));
        return ok(obj("totalResults", stubs.size(), "page", page, "resultsPerPage", per,
                "numPages", (stubs.size() + per - 1) / per, "results", slice));
    }

    private List<JsonObject> search(String query) {
        String[] terms = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (query.isBlank()) return new ArrayList<>();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : byId.values()) {
            String title = s(a, "title").toLowerCase(Locale.ROOT);
            String text = title + " " + s(a, "shortDescription").toLowerCase(Locale.ROOT) + " " + s(a, "description").toLowerCase(Locale.ROOT);
            boolean all = true;
            int score = 0;
            for (String t : terms) {
                all &= text.contains(t);
                if (title.contains(t)) score++;
            }
            if (all) {
                JsonObject hit = a.deepCopy();
                hit.addProperty("_score", score);
                hits.add(hit);
            }
        }
        hits.sort(Comparator.comparingInt((JsonObject h) -> h.get("_score").getAsInt()).reversed()
                .thenComparing(Comparator.comparing((JsonObject h) -> s(h, "publishDate")).reversed()));
        return hits;
    }

    /** Home v5: signed out = "featured-h1" page (featured + topics of interest) and a default page; signed in =
     * "featured-curated-h1" page with a section per subscribed topic, then a default page. */
    private JsonObject home(String base, Accounts.User u) {
        JsonArray pages = new JsonArray();
        Set<String> shown = new LinkedHashSet<>();
        if (u == null) {
            List<JsonObject> first = articles.subList(0, Math.min(4, articles.size()));
            first.forEach(a -> shown.add(s(a, "id")));
            pages.add(obj("template", "featured-h1", "sort", 0, "items", first.stream().map(a -> stub(a, base, null)).collect(Collectors.toList())));
        } else {
            JsonArray items = arr(stub(articles.get(0), base, u));
            shown.add(s(articles.get(0), "id"));
            for (JsonObject t : topics.values()) {
                if (!u.topics.contains(s(t, "id"))) continue;
                List<JsonObject> inTopic = articles.stream().filter(a -> !shown.contains(s(a, "id")) && a.getAsJsonArray("topics").contains(el(s(t, "id"))))
                        .limit(3).collect(Collectors.toList());
                if (inTopic.isEmpty()) continue;
                inTopic.forEach(a -> shown.add(s(a, "id")));
                items.add(obj("__type", "section", "type", "section", "title", s(t, "name"), "navigationItemId", s(t, "id"),
                        "items", inTopic.stream().map(a -> stub(a, base, u)).collect(Collectors.toList())));
            }
            pages.add(obj("template", "featured-curated-h1", "sort", 0, "items", items));
        }
        List<JsonObject> rest = articles.stream().filter(a -> !shown.contains(s(a, "id"))).limit(2).collect(Collectors.toList());
        JsonArray items = new JsonArray();
        rest.forEach(a -> items.add(stub(a, base, u)));
        List<JsonObject> picks = editorsChoice().stream().filter(a -> !shown.contains(s(a, "id")) && !rest.contains(a)).collect(Collectors.toList());
        if (!picks.isEmpty()) items.add(obj("__type", "interactive", "title", "Editor's Choice",
                "items", picks.stream().limit(2).map(a -> stub(a, base, u)).collect(Collectors.toList())));
        pages.add(obj("template", "default", "sort", 1, "items", items));
        return ok(obj("pages", pages));
    }

    private static void collectIds(JsonElement e, Set<String> out) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> collectIds(x, out));
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        if (o.has("id") && o.has("__type")) out.add(s(o, "id"));
        if (o.has("items")) collectIds(o.get("items"), out);
        if (o.has("pages")) collectIds(o.get("pages"), out);
    }

    // ---------------------------------------------------------------- routing

    StubServer.Res route(String name, StubServer.Req r, Accounts.User u) {
        String base = r.base;
        switch (name) {
            case "home": return json(home(base, u));
            case "mostpopular": {
                List<JsonObject> list = popular();
                if ("1".equals(r.q.get("excludeHome"))) {
                    Set<String> onHome = new LinkedHashSet<>();
                    collectIds(home(base, u).get("response"), onHome);
                    list.removeIf(a -> onHome.contains(s(a, "id")));
                }
                return json(results(list.stream().map(a -> stub(a, base, u)).collect(Collectors.toList()), r));
            }
            case "videos": {
                if (videosUnavailable) return json(503, fail("503", "The video list is unavailable."));
                JsonArray list = new JsonArray();
                if (!videosEmpty) for (JsonObject v : videos.values()) list.add(obj("brightcoveVideoId", s(v, "brightcoveVideoId"),
                        "headline", s(v, "headline"), "articleUrl", byId.containsKey(s(v, "articleId")) ? base + s(byId.get(s(v, "articleId")), "path") : ""));
                return json(ok(obj("videos", list)));
            }
            case "browseitems": return json(browseItemsFailing ? fail("1", "Navigation items unavailable") : browseItems(u, base));
            case "browse":
            case "collection": {
                List<JsonObject> feed = feed(r.q("navigationItemId", ""), base, u);
                return feed == null ? json(404, fail("1", "Unknown navigation item " + r.q("navigationItemId", ""))) : json(paged(feed, r, 5));
            }
            case "specialcollections": return json(paged(collections("special", base), r, Integer.MAX_VALUE));
            case "classics": return json(paged(collections("classics", base), r, Integer.MAX_VALUE));
            case "editorschoice": return json(paged(editorsChoice().stream().map(a -> stub(a, base, u)).collect(Collectors.toList()), r, Integer.MAX_VALUE));
            case "blog": return json(paged(articles.stream().filter(a -> "blog".equals(s(a, "type"))).map(a -> stub(a, base, u)).collect(Collectors.toList()), r, 5));
            case "contenttype": {
                String type = r.q("contentType", r.q("postType", ""));
                return json(paged(byId.values().stream().filter(a -> type.equalsIgnoreCase(s(a, "postType"))).map(a -> stub(a, base, u)).collect(Collectors.toList()), r, 5));
            }
            case "search":
                // a request signed with a session the server no longer knows: expired (error 5)
                if (u == null && (r.header("userToken") != null || r.header("Authorization") != null)) return json(fail("5", "Your session has expired. Please sign in again."));
                return json(results(search(r.q("query", "")).stream().map(a -> stub(a, base, u)).collect(Collectors.toList()), r));
            case "article": {
                JsonObject a = item(r.q.get("articleId"));
                if (a != null && s(a, "id").equals(unreadableArticle)) return StubServer.html(200, "{\"success\": true, \"response\": {");
                return a == null ? json(404, fail("1", "Article not found")) : json(ok(article(a, base, u)));
            }
            default: return json(404, fail("404", "No such endpoint: " + r.path));
        }
    }

    // ---------------------------------------------------------------- web pages

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The article's web page, with the page metadata (WebPageMetadata keys) as meta tags and as a JSON block. */
    StubServer.Res webPage(StubServer.Req r, String slug) {
        JsonObject a = byId.values().stream().filter(o -> s(o, "slug").equals(slug)).findFirst().orElse(null);
        if (a == null) return StubServer.html(404, "<!DOCTYPE html><html><head><title>Not found</title></head><body><h1>Page not found</h1></body></html>");
        boolean podcast = "podcast".equals(s(a, "postType"));
        JsonObject meta = obj("sid", s(a, "id"), "title", s(a, "title"), "itemdate", s(a, "publishDate") + "Z",
                "description", s(a, "description"), "url", r.base + s(a, "path"), "Authors-Name", authors(a, "|"),
                "contentType", podcast ? "Podcast" : "Article", "image", s(image(r.base, s(a, "slug"), ""), "mediaURL"),
                "mobileready", !podcast, "articlesource", s(a, "source"));
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<title>").append(esc(s(a, "title"))).append("</title>\n");
        meta.entrySet().forEach(e -> h.append("<meta name=\"").append(e.getKey()).append("\" content=\"").append(esc(e.getValue().getAsString())).append("\">\n"));
        h.append("<script type=\"application/json\" id=\"page-metadata\">").append(StubServer.GSON.toJson(meta).replace("</", "<\\/")).append("</script>\n");
        h.append("</head><body><article><h1>").append(esc(s(a, "title"))).append("</h1>\n<p class=\"byline\">").append(esc(authors(a, ", ")))
                .append(" | ").append(esc(s(a, "publishDate").substring(0, 10))).append("</p>\n<p class=\"description\">").append(esc(s(a, "description"))).append("</p>\n");
        if (a.has("body")) a.getAsJsonArray("body").forEach(p -> h.append("<p>").append(esc(p.getAsString())).append("</p>\n"));
        return StubServer.html(200, h.append("</article></body></html>\n").toString());
    }

    StubServer.Res infoPage(String name) {
        JsonObject p = lookups.getAsJsonObject("pages").getAsJsonObject(name);
        if (p == null) return StubServer.html(404, "<!DOCTYPE html><html><body><h1>Page not found</h1></body></html>");
        return StubServer.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(s(p, "title")) + "</title><meta name=\"title\" content=\"" + esc(s(p, "title")) + "\"></head><body><h1>"
                + esc(s(p, "title")) + "</h1><p>" + esc(s(p, "text")) + "</p></body></html>");
    }
}
