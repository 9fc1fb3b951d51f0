/* Part of the backend stand-in (stubs/): the update check and its apk, person photos, prayer audio, profile edits and the portal's web pages. */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Pages {
    /** The newest app version the server offers. */
    public volatile int version = 2;
    /** Profiles sent by the older sign-up screen, by token. */
    public final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();

    Pages(ServerStandIn server) {
        server.routes.put("/h2/update", r -> {
            JsonObject message = new JsonObject();
            message.addProperty("ver", version);
            message.addProperty("url", "http://" + r.headers.get("host") + "/zaeryar.apk");
            JsonObject reply = ServerStandIn.status(0, null);
            reply.add("message", message);
            return reply;
        });
        server.routes.put("/zaeryar.apk", r -> ServerStandIn.zip("AndroidManifest.xml", ("version " + version).getBytes(StandardCharsets.UTF_8)));
        server.routes.put("/h2/person_photo", r -> {
            ServerStandIn.Person p = server.authenticate(r);
            return p == null ? null : Tiles.tile(p.national.hashCode() & 7, 0, 0);
        });
        for (int i = 1; i <= 3; i++) server.routes.put("/data/arb1/z/" + i + ".mp3", r -> new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        server.routes.put("/ab1/edit_profile", r -> {
            String phone = server.friends.account(r);
            if (phone == null) phone = r.params.get("phone");
            if (phone == null) return ServerStandIn.status(3, "authorization error");
            profiles.put(phone, new ConcurrentHashMap<>(r.params));
            // the sign-up screen reads its status inside "message"
            JsonObject reply = ServerStandIn.status(0, null);
            reply.add("message", ServerStandIn.status(0, "ok"));
            return reply;
        });
        for (String page : new String[]{"/support", "/portal/contents/food", "/portal/poll"})
            server.routes.put(page, r -> ("<html dir=\"rtl\"><body><h3>" + page + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
