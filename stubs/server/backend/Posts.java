/* Part of the backend stand-in (stubs/): posts (memories, lost and found, criticism, requests, reports), their photos, and the RSS feeds. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Posts {
    static final String MEMORY = "خاطره", LOST = "شی گمشده", FOUND = "شی پیداشده";
    private final ServerStandIn server;
    /** Every post as stored: its fields, _id, post_type, creator (national number), photo id. */
    public final List<JsonObject> posts = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(100);

    Posts(ServerStandIn server) {
        this.server = server;
        server.routes.put("/h2/new_post", this::newPost);
        server.routes.put("/h2/post", this::post);
        server.routes.put("/ab1/is_editable", this::isEditable);
        for (int n = 2; n <= 5; n++) {
            int feed = n;
            server.routes.put("/portal/contents/rss/" + n + "/", r -> rss(feed));
        }
        server.routes.put("/DesktopModules/DnnForge%20-%20NewsArticles/RSS.aspx", r -> rss(1));
        server.routes.put("/DesktopModules/DnnForge - NewsArticles/RSS.aspx", r -> rss(1));
    }

    /** A new post of the logged-in person; a "photo" part is kept and served by h2/photo. */
    JsonObject newPost(ServerStandIn.Request r) {
        ServerStandIn.Person p = server.authenticate(r);
        if (p == null) return ServerStandIn.status(3, "authorization error");
        if (empty(r.params.get("text")) && empty(r.params.get("title"))) return ServerStandIn.status(1, "متن خالی است");
        JsonObject post = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) post.addProperty(e.getKey(), e.getValue());
        if (!post.has("post_type")) post.addProperty("post_type", MEMORY);
        post.addProperty("_id", String.valueOf(ids.incrementAndGet()));
        post.addProperty("creator", p.national);
        post.addProperty("photo", photo(r));
        posts.add(post);
        return ServerStandIn.status(0, "ok");
    }

    private String photo(ServerStandIn.Request r) {
        byte[] image = r.files.get("photo");
        if (image == null) return "null";
        String id = "f" + ids.incrementAndGet();
        server.friends.photos.put(id, image);
        return id;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    JsonObject find(String id) {
        for (JsonObject p : posts) if (p.get("_id").getAsString().equals(id)) return p;
        return null;
    }

    /** t: 0 all memories, 6 top memories, 3 mine, 4 one post, 5 delete mine, 7 edit mine, 8 lost, 9 found. */
    JsonObject post(ServerStandIn.Request r) {
        ServerStandIn.Person me = server.authenticate(r);
        if (me == null) return ServerStandIn.status(3, "authorization error");
        String t = r.params.getOrDefault("t", "");
        List<JsonObject> out = new ArrayList<>();
        JsonObject one = find(r.params.getOrDefault("id", ""));
        switch (t) {
            case "0": case "6": case "3": case "8": case "9":
                String type = t.equals("8") ? LOST : t.equals("9") ? FOUND : MEMORY;
                for (JsonObject p : posts)
                    if (p.get("post_type").getAsString().equals(type) && (!t.equals("3") || p.get("creator").getAsString().equals(me.national)))
                        out.add(p);
                // newest first, but one's own memories oldest first: the app marks the last as the newest
                if (!t.equals("3")) Collections.reverse(out);
                // the top memories: those with a photo, newest first, ten at most
                if (t.equals("6")) out.removeIf(p -> p.get("photo").getAsString().equals("null"));
                if (t.equals("6") && out.size() > 10) out = out.subList(0, 10);
                break;
            case "4":
                if (one == null) return ServerStandIn.status(1, "پیدا نشد");
                out.add(one);
                break;
            case "5": case "7":
                if (one == null || !one.get("creator").getAsString().equals(me.national)) return ServerStandIn.status(1, "مجاز نیست");
                if (t.equals("5")) posts.remove(one);
                else {
                    for (String k : new String[]{"title", "text", "date"}) if (!empty(r.params.get(k))) one.addProperty(k, r.params.get(k));
                    if (r.files.containsKey("photo")) one.addProperty("photo", photo(r));
                }
                return ServerStandIn.status(0, "ok");
            default:
                return ServerStandIn.status(1, "نامعتبر");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject p : out) rows.add(reply(p));
        JsonObject reply = ServerStandIn.status(0, null);
        reply.add("message", rows);
        return reply;
    }

    JsonObject reply(JsonObject p) {
        ServerStandIn.Person creator = null;
        for (ServerStandIn.Person q : server.people) if (q.national.equals(p.get("creator").getAsString())) creator = q;
        JsonObject o = new JsonObject();
        o.addProperty("_id", p.get("_id").getAsString());
        o.addProperty("creator_name", creator.person.get("name").getAsString() + " " + creator.person.get("family").getAsString());
        o.addProperty("creator_photo", "null");
        o.addProperty("latlong", p.has("latlong") ? p.get("latlong").getAsString() : "0,0");
        o.addProperty("title", p.has("title") ? p.get("title").getAsString() : "");
        o.addProperty("text", p.has("text") ? p.get("text").getAsString() : "");
        if (p.has("date") && !empty(p.get("date").getAsString())) o.addProperty("date", Long.parseLong(p.get("date").getAsString()));
        else o.add("date", null);
        o.addProperty("photo", p.get("photo").getAsString());
        return o;
    }

    /** Whether the token's owner wrote the post. */
    JsonObject isEditable(ServerStandIn.Request r) {
        String phone = server.friends.account(r);
        JsonObject post = find(r.params.getOrDefault("id", ""));
        ServerStandIn.Person owner = phone == null ? null : server.friends.byPhone(phone);
        JsonObject reply = ServerStandIn.status(0, null);
        reply.addProperty("message", post != null && owner != null && post.get("creator").getAsString().equals(owner.national));
        return reply;
    }

    static final String[] FEEDS = {"", "اخبار حج", "اطلاعیه‌ها", "دستورالعمل‌ها", "وظایف زائر", "راهنمای سفر"};

    /** An RSS feed of three items for feed n. */
    byte[] rss(int n) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>")
                .append(FEEDS[n]).append("</title>");
        for (int i = 1; i <= 3; i++)
            s.append("<item><title>").append(FEEDS[n]).append(" ").append(i).append("</title><description>متن ").append(FEEDS[n]).append(" ").append(i)
                    .append("</description><link>https://portal.example/portal/contents/").append(n).append("/").append(i)
                    .append("</link><pubDate>Thu, 1").append(i).append(" Dec 2026 10:00:00 GMT</pubDate></item>");
        return s.append("</channel></rss>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
