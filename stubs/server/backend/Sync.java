/* Part of the backend stand-in (stubs/): the two-way sync of the staff tables (h2/sync_me). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every record by table and sync_id. A change list is stored (affected when it holds any);
 * the reply carries the records the user has not confirmed yet, and a success list confirms them.
 */
public final class Sync {
    private final ServerStandIn server;
    /** table -> sync_id -> record */
    public final Map<String, Map<String, JsonObject>> tables = new ConcurrentHashMap<>();
    /** national number -> "table/sync_id" the user has confirmed */
    final Map<String, Set<String>> known = new ConcurrentHashMap<>();

    Sync(ServerStandIn server) throws Exception {
        this.server = server;
        for (JsonElement t : new JsonParser().parse(new String(Files.readAllBytes(new File(ServerStandIn.DATA, "sync.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray())
            for (JsonElement r : t.getAsJsonObject().getAsJsonArray("records"))
                table(t.getAsJsonObject().get("name").getAsString()).put(r.getAsJsonObject().get("sync_id").getAsString(), r.getAsJsonObject());
        server.routes.put("/h2/sync_me", this::sync);
    }

    Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
    }

    JsonObject sync(ServerStandIn.Request r) {
        ServerStandIn.Person p = server.authenticate(r);
        if (p == null || r.json == null) return ServerStandIn.status(3, "authorization error");
        Set<String> mine = known.computeIfAbsent(p.national, n -> ConcurrentHashMap.newKeySet());
        boolean affected = false, verified = false;
        if (r.json.has("change_list"))
            for (JsonElement t : r.json.getAsJsonArray("change_list")) {
                String name = t.getAsJsonObject().get("name").getAsString();
                for (JsonElement e : t.getAsJsonObject().getAsJsonArray("records")) {
                    JsonObject record = e.getAsJsonObject().deepCopy();
                    String id = record.has("sync_id") && !record.get("sync_id").isJsonNull() ? record.get("sync_id").getAsString()
                            : name + ":" + record.get(record.has("id") ? "id" : "act_id").getAsString();
                    record.addProperty("sync_id", id);
                    record.addProperty("sync_status", "SYNCED");
                    table(name).put(id, record);
                    affected = true;
                }
            }
        if (r.json.has("success_list"))
            for (JsonElement t : r.json.getAsJsonArray("success_list")) {
                String name = t.getAsJsonObject().get("name").getAsString();
                for (JsonElement id : t.getAsJsonObject().getAsJsonArray("sync_id")) mine.add(name + "/" + id.getAsString());
                verified = true;
            }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> t : tables.entrySet()) {
            JsonArray records = new JsonArray();
            for (Map.Entry<String, JsonObject> e : t.getValue().entrySet())
                if (!mine.contains(t.getKey() + "/" + e.getKey())) records.add(e.getValue());
            if (records.size() == 0) continue;
            JsonObject table = new JsonObject();
            table.addProperty("name", t.getKey());
            table.add("records", records);
            out.add(table);
        }
        JsonObject reply = ServerStandIn.status(0, null);
        reply.add("unsynced_record_list", out);
        reply.addProperty("affected", affected);
        reply.addProperty("verified", verified);
        return reply;
    }
}
