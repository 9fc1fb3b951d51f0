/* Part of the backend stand-in (stubs/): the older API under the theme.so API_IP, with plain-text replies; a person is named by the encrypted national number (pid) signed with its public hash. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OldApi {
    private final ServerStandIn server;
    /** Follow requests "from>to", with whether the addressee has seen them yet. */
    public final Map<String, Boolean> requests = new ConcurrentHashMap<>();
    /** "from>to": from lets to see its location. */
    public final Set<String> access = ConcurrentHashMap.newKeySet();
    public final Map<String, String> locations = new ConcurrentHashMap<>();
    public final Map<String, byte[]> faces = new ConcurrentHashMap<>();

    OldApi(ServerStandIn server) {
        this.server = server;
        server.routes.put("/atabat/request", r -> signed(r) == null ? "-1" : request(r));
        server.routes.put("/atabat/get_all_request", r -> signed(r) == null ? "-1" : allRequests(r.params.get("pid")));
        server.routes.put("/atabat/friend_location", r -> signed(r) == null ? "-1" : friendLocation(r.params.get("pid")));
        server.routes.put("/api/gps", r -> {
            if (signed(r) == null) return "-1";
            locations.put(r.params.get("pid"), r.params.get("latlong"));
            return "1";
        });
        server.routes.put("/api/photo", r -> signed(r) == null || !faces.containsKey(r.params.get("id")) ? "-1"
                : Base64.getEncoder().encodeToString(faces.get(r.params.get("id"))));
        server.routes.put("/api/person_extra", this::extra);
        server.routes.put("/api/map_point", r -> {
            ServerStandIn.Person p = signed(r);
            return p == null ? "-1" : p.person.get("menna_latlong").getAsString();
        });
        server.routes.put("/api/face_search", this::faceSearch);
        server.routes.put("/api/register", r -> {
            ServerStandIn.Person p = signed(r);
            if (p == null) return "401";
            if (r.files.containsKey("face")) faces.put(r.params.get("pid"), r.files.get("face"));
            return "1";
        });
        server.routes.put("/api/special", r -> {
            ServerStandIn.Person p = signed(r);
            return p != null && !p.person.get("pt").getAsString().equals("زائر") ? "1" : "0";
        });
    }

    /** The person of pid when hash is its public hash. */
    ServerStandIn.Person signed(ServerStandIn.Request r) {
        String pid = r.params.get("pid");
        if (pid == null || !ServerStandIn.publicHash(pid).equals(r.params.get("hash"))) return null;
        for (ServerStandIn.Person p : server.people) if (ServerStandIn.aes(p.national).equals(pid)) return p;
        return null;
    }

    boolean known(String pid) {
        for (ServerStandIn.Person p : server.people) if (ServerStandIn.aes(p.national).equals(pid)) return true;
        return false;
    }

    /** type tracking: do 0 follow rel, 1 let rel follow me, 3 cut rel off; getNewRequests; isOld with oldList. */
    String request(ServerStandIn.Request r) {
        String me = r.params.get("pid"), rel = r.params.get("rel");
        switch (r.params.getOrDefault("type", "")) {
            case "getNewRequests": {
                StringBuilder ids = new StringBuilder();
                for (Map.Entry<String, Boolean> e : requests.entrySet())
                    if (e.getValue() && e.getKey().endsWith(">" + me)) ids.append(ids.length() > 0 ? "," : "").append(e.getKey().split(">")[0]);
                return ids.length() == 0 ? "-1" : ids.toString();
            }
            case "isOld":
                for (String id : r.params.getOrDefault("oldList", "").split(",")) requests.computeIfPresent(id + ">" + me, (k, v) -> false);
                return "1";
            case "tracking":
                if (rel == null || !known(rel)) return "-1";
                switch (r.params.getOrDefault("do", "")) {
                    case "0": requests.putIfAbsent(me + ">" + rel, true); return "1";
                    case "1": access.add(me + ">" + rel); requests.computeIfPresent(rel + ">" + me, (k, v) -> false); return "1";
                    case "3": access.remove(me + ">" + rel); return "1";
                }
        }
        return "-1";
    }

    /** The requests to me: who asked, and whether I let them follow me. */
    String allRequests(String me) {
        JsonArray rows = new JsonArray();
        for (String pair : requests.keySet())
            if (pair.endsWith(">" + me)) {
                JsonObject o = new JsonObject();
                o.addProperty("pid", pair.split(">")[0]);
                o.addProperty("inRel", access.contains(me + ">" + pair.split(">")[0]));
                rows.add(o);
            }
        return rows.toString();
    }

    String friendLocation(String me) {
        JsonArray rows = new JsonArray();
        for (String pair : access)
            if (pair.endsWith(">" + me)) {
                String who = pair.split(">")[0];
                JsonObject o = new JsonObject();
                o.addProperty("pid", who);
                String at = locations.get(who);
                for (ServerStandIn.Person p : server.people) if (at == null && ServerStandIn.aes(p.national).equals(who)) at = p.latlong;
                o.addProperty("latlong", at);
                rows.add(o);
            }
        return rows.toString();
    }

    /** The person's extra rows (caravan, manager's phone), URL-encoded JSON. */
    Object extra(ServerStandIn.Request r) throws Exception {
        ServerStandIn.Person p = signed(r);
        if (p == null) return "-1";
        JsonArray rows = new JsonArray();
        for (String[] kv : new String[][]{{"کاروان", p.person.get("pg").getAsString()}, {"تلفن مدیر", p.person.get("manager_phone").getAsString()}}) {
            JsonObject o = new JsonObject();
            o.addProperty("name", kv[0]);
            o.addProperty("value", kv[1]);
            rows.add(o);
        }
        return URLEncoder.encode(rows.toString(), "UTF-8");
    }

    /** The registered faces equal to the uploaded photo, as pids. */
    String faceSearch(ServerStandIn.Request r) {
        if (signed(r) == null) return "-1";
        byte[] photo = r.files.get("p");
        JsonArray ids = new JsonArray();
        for (Map.Entry<String, byte[]> e : faces.entrySet()) if (photo != null && Arrays.equals(photo, e.getValue())) ids.add(e.getKey());
        return ids.size() == 0 ? "-1" : ids.toString();
    }
}
