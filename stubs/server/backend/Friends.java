/* Part of the backend stand-in (stubs/): phone registration, friend requests, location sharing, SOS calls and photos. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Friends {
    private final ServerStandIn server;
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "from>to" pairs: requests waiting for an answer, friendships (both ways), location shares. */
    public final Set<String> requests = ConcurrentHashMap.newKeySet(), friends = ConcurrentHashMap.newKeySet(), shares = ConcurrentHashMap.newKeySet();
    final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** SOS calls as received: the person and the JSON body. */
    public final java.util.List<JsonObject> sosCalls = new java.util.concurrent.CopyOnWriteArrayList<>();

    Friends(ServerStandIn server) throws Exception {
        this.server = server;
        JsonObject rel = new JsonParser().parse(new String(Files.readAllBytes(new File(ServerStandIn.DATA, "relations.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        load(rel, "requests", requests);
        load(rel, "friends", friends);
        load(rel, "shares", shares);
        server.routes.put("/ab1/register", this::register);
        server.routes.put("/ab1/get_friends", this::getFriends);
        server.routes.put("/ab1/get_all_request", this::getRequests);
        server.routes.put("/ab1/request", this::request);
        server.routes.put("/ab1/friend_location", this::friendLocation);
        server.routes.put("/h2/gps", this::sos);
        server.routes.put("/h2/photo", r -> photos.get(r.params.get("id")));
    }

    private static void load(JsonObject rel, String name, Set<String> into) {
        for (JsonElement e : rel.getAsJsonArray(name)) into.add(e.getAsJsonArray().get(0).getAsString() + ">" + e.getAsJsonArray().get(1).getAsString());
    }

    /** The token a phone gets once its code is confirmed (what registration ends with). */
    public String tokenFor(String phone) {
        return tokens.computeIfAbsent(phone, p -> UUID.randomUUID().toString());
    }

    ServerStandIn.Person byPhone(String phone) {
        for (ServerStandIn.Person p : server.people) if (p.phone.equals(phone)) return p;
        return null;
    }

    /** The account of a request's token (and phone, when sent). */
    String account(ServerStandIn.Request r) {
        String token = r.params.get("token");
        for (Map.Entry<String, String> e : tokens.entrySet())
            if (e.getValue().equals(token) && (r.params.get("phone") == null || e.getKey().equals(r.params.get("phone")))) return e.getKey();
        return null;
    }

    /** Without a code: sends one to the phone. With it: confirms and hands out the token. */
    JsonObject register(ServerStandIn.Request r) {
        String phone = r.params.get("phone"), code = r.params.get("code");
        if (phone == null || phone.isEmpty()) return ServerStandIn.status(1, "شماره معتبر نیست");
        if (code == null || code.isEmpty()) {
            codes.put(phone, String.format(java.util.Locale.ROOT, "%05d", new Random().nextInt(100000)));
            return ServerStandIn.status(0, "کد به شماره شما پیامک شد");
        }
        if (!code.equals(codes.get(phone))) return ServerStandIn.status(2, "کد اشتباه است");
        codes.remove(phone);
        JsonObject reply = ServerStandIn.status(0, null);
        reply.addProperty("token", tokenFor(phone));
        reply.addProperty("registered", byPhone(phone) != null);
        return reply;
    }

    JsonObject row(String phone, String me) {
        ServerStandIn.Person p = byPhone(phone);
        JsonObject o = new JsonObject();
        o.addProperty("pid", phone);
        o.addProperty("name", p == null ? phone : p.person.get("name").getAsString() + " " + p.person.get("family").getAsString());
        o.addProperty("photo", photos.containsKey(phone) ? phone : "null");
        o.addProperty("latlong", p == null ? "0,0" : p.latlong);
        o.addProperty("inRel", friends.contains(phone + ">" + me) || friends.contains(me + ">" + phone));
        return o;
    }

    JsonObject list(JsonArray rows) {
        JsonObject reply = ServerStandIn.status(0, null);
        reply.add("message", rows);
        return reply;
    }

    /** Everyone in a friendship with me; access_location: they share their location with me. */
    public JsonObject getFriends(ServerStandIn.Request r) {
        String me = account(r);
        if (me == null) return ServerStandIn.status(3, "authorization error");
        JsonArray rows = new JsonArray();
        for (String pair : friends) {
            String[] p = pair.split(">");
            String other = p[0].equals(me) ? p[1] : p[1].equals(me) ? p[0] : null;
            if (other == null) continue;
            JsonObject o = row(other, me);
            o.addProperty("access_location", shares.contains(other + ">" + me));
            rows.add(o);
        }
        return list(rows);
    }

    /** Requests to me and my friends; access_location: I share my location with them. */
    JsonObject getRequests(ServerStandIn.Request r) {
        String me = account(r);
        if (me == null) return ServerStandIn.status(3, "authorization error");
        JsonArray rows = new JsonArray();
        Map<String, Boolean> seen = new HashMap<>();
        for (String pair : requests) if (pair.endsWith(">" + me)) seen.put(pair.split(">")[0], true);
        for (String pair : friends) for (String who : pair.split(">")) if (pair.contains(me) && !who.equals(me)) seen.put(who, true);
        for (String other : seen.keySet()) {
            JsonObject o = row(other, me);
            o.addProperty("access_location", shares.contains(me + ">" + other));
            rows.add(o);
        }
        return list(rows);
    }

    /** t=2 accept, 3 decline (or end) a friendship, 4 share my location, 5 stop sharing. */
    public JsonObject request(ServerStandIn.Request r) {
        String me = account(r), rel = r.params.get("rel");
        if (me == null) return ServerStandIn.status(3, "authorization error");
        if (rel == null || byPhone(rel) == null) return ServerStandIn.status(1, "کاربر پیدا نشد");
        switch (r.params.getOrDefault("t", "")) {
            case "2":
                if (!requests.remove(rel + ">" + me) && !friends.contains(me + ">" + rel)) return ServerStandIn.status(1, "درخواستی نیست");
                friends.add(rel + ">" + me);
                break;
            case "3":
                requests.remove(rel + ">" + me);
                friends.remove(rel + ">" + me);
                friends.remove(me + ">" + rel);
                shares.remove(me + ">" + rel);
                break;
            case "4":
                if (!friends.contains(rel + ">" + me) && !friends.contains(me + ">" + rel)) return ServerStandIn.status(1, "دوست نیستید");
                shares.add(me + ">" + rel);
                break;
            case "5":
                shares.remove(me + ">" + rel);
                break;
            default:
                return ServerStandIn.status(1, "نامعتبر");
        }
        return ServerStandIn.status(0, "ok");
    }

    /** The friends who share their location with me, where they are. */
    JsonObject friendLocation(ServerStandIn.Request r) {
        String me = account(r);
        if (me == null) return ServerStandIn.status(3, "authorization error");
        JsonArray rows = new JsonArray();
        for (String pair : shares) if (pair.endsWith(">" + me)) rows.add(row(pair.split(">")[0], me));
        return list(rows);
    }

    /** An SOS call of a logged-in person, kept with its location. */
    JsonObject sos(ServerStandIn.Request r) {
        ServerStandIn.Person p = server.authenticate(r);
        if (p == null || r.json == null) return ServerStandIn.status(3, "authorization error");
        JsonObject call = r.json.deepCopy();
        call.addProperty("national_number", p.national);
        sosCalls.add(call);
        JsonObject reply = ServerStandIn.status(0, null);
        reply.add("message", call);
        return reply;
    }
}
