/*
 * Stand-in for the app's backend (stubs/): the real server cannot be had here. It serves the
 * endpoints the app calls on this machine, from its own data (stubs/server/data) and the state
 * the app's requests build up.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ServerStandIn {
    static final File DATA = new File(System.getProperty("standin.data", "stubs/server/data"));
    static final String KEY = ".android.com/DEV", IV = "Http://googlecom";

    /** One person the server knows: login secrets and the record it hands out. */
    public static class Person {
        public String national, passport, card, password, phone, latlong;
        public JsonObject person;
    }

    /** A request as the handlers see it: path, headers, query, form or JSON body, uploaded files. */
    public static class Request {
        public String method, path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject json;
    }

    interface Handler { Object handle(Request r) throws Exception; }

    public final List<Person> people = new ArrayList<>();
    /** Every request the app made, in order: what reached the server. */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    final Map<String, Handler> routes = new LinkedHashMap<>();
    public final Friends friends;
    public final Posts posts;
    public final OldApi oldApi;
    public final Sync sync;
    public final Pages pages;
    private HttpServer http;

    public ServerStandIn() throws IOException {
        for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(new File(DATA, "people.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray())
            people.add(new Gson().fromJson(e, Person.class));
        routes.put("/h2/register", this::register);
        routes.put("/h2/validation", this::validation);
        routes.put("/Haj_v2_skn.zip", r -> zip("Haj.db", Files.readAllBytes(new File(DATA, "Haj_staff.db").toPath())));
        routes.put("/tiles.zip", r -> Tiles.zip());
        try {
            friends = new Friends(this);
            posts = new Posts(this);
            oldApi = new OldApi(this);
            sync = new Sync(this);
            pages = new Pages(this);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new ServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("server stand-in on http://127.0.0.1:" + port + "/");
    }

    // ---- login

    /** The person for the headers: a QR card (code + its hash), national number + passport hash, or a logged-in id. */
    Person authenticate(Request r) {
        String id = r.headers.get("id"), hash = r.headers.get("hash");
        if (id == null || hash == null) return null;
        for (Person p : people) {
            if (id.equals(p.card) && hash.equals(publicHash(p.card))) return p;
            if (id.equals(p.national) && hash.equals(generateHash(p.passport.trim().toLowerCase() + p.national))) return p;
            if (id.equals(aes(p.national)) && hash.equals(publicHash(id))) return p;
        }
        return null;
    }

    JsonObject register(Request r) {
        Person p = authenticate(r);
        if (p == null) return status(3, "authorization error");
        JsonObject person = p.person.deepCopy();
        person.addProperty("id", aes(p.national));
        JsonObject reply = status(0, null);
        reply.add("message", person);
        return reply;
    }

    JsonObject validation(Request r) {
        Person p = authenticate(r);
        if (p == null) return status(3, "authorization error");
        if (p.password == null || !p.password.equals(r.params.get("pw"))) return status(1, "رمز عبور اشتباه است");
        return status(0, "ok");
    }

    // ---- helpers

    static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(data);
            z.closeEntry();
        }
        return out.toByteArray();
    }

    /** The app's MD5Hash: six hex digits of the MD5 of the input. */
    static String generateHash(String input) {
        try {
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))));
            return md5.substring(10, 16).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicHash(String key) {
        return generateHash(key + "com.google.android.gms:play-services-basement:15.0.1");
    }

    public static String aes(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        else if (type != null && type.startsWith("application/json")) r.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        else if (type != null && type.startsWith("multipart/form-data")) Multipart.parse(body, type, r.params, r.files);
        received.add(r);
        Handler h = routes.get(r.path);
        byte[] out;
        int code = 200;
        try {
            Object result = h == null ? null : h.handle(r);
            if (result == null) { code = 404; out = "not found".getBytes(StandardCharsets.UTF_8); }
            else if (result instanceof byte[]) out = (byte[]) result;
            else { out = result.toString().getBytes(StandardCharsets.UTF_8); ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8"); }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) into.put(URLDecoder.decode(pair, "UTF-8"), "");
            else into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
