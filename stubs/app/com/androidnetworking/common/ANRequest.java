/* Stand-in for Fast Android Networking (stubs/), which no registry serves: the calls the app makes, carried out with OkHttp. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One built request; it runs on a worker thread and answers on the main thread. */
public class ANRequest {
    private static OkHttpClient client;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Set<Object> RUNNING = ConcurrentHashMap.newKeySet();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    private final Builder builder;
    private DownloadProgressListener progressListener;

    static synchronized OkHttpClient client() {
        if (client == null) init();
        return client;
    }

    public static synchronized void init() {
        client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    }

    public static boolean isRunning(Object tag) { return tag != null && RUNNING.contains(tag); }

    ANRequest(Builder builder) { this.builder = builder; }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        run(() -> {
            try (Response response = client().newCall(builder.request()).execute()) {
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) throw new ANError(response.code(), body, "responseFromServerError", null);
                // A body that is not a JSON object throws here, and the stub reports it to the
                // listener as a connectionError with code 0; Fast Android Networking itself
                // reports that case as a parseError.
                JSONObject json = new JSONObject(body);
                MAIN.post(() -> listener.onResponse(json));
            }
        }, listener::onError);
    }

    public void startDownload(DownloadListener listener) {
        DownloadBuilder d = (DownloadBuilder) builder;
        run(() -> {
            try (Response response = client().newCall(builder.request()).execute()) {
                if (!response.isSuccessful()) throw new ANError(response.code(), null, "responseFromServerError", null);
                File dir = new File(d.dirPath);
                dir.mkdirs();
                long total = response.body().contentLength(), done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(new File(dir, d.fileName))) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        long now = done;
                        if (progressListener != null) MAIN.post(() -> progressListener.onProgress(now, total));
                    }
                }
                MAIN.post(listener::onDownloadComplete);
            }
        }, listener::onError);
    }

    private interface Work { void run() throws Exception; }
    private interface OnError { void onError(ANError e); }

    private void run(Work work, OnError onError) {
        if (builder.tag != null) RUNNING.add(builder.tag);
        EXECUTOR.execute(() -> {
            try {
                work.run();
            } catch (Exception e) {
                ANError error = e instanceof ANError ? (ANError) e : new ANError(0, null, "connectionError", e);
                MAIN.post(() -> onError.onError(error));
            } finally {
                if (builder.tag != null) RUNNING.remove(builder.tag);
            }
        });
    }

    /** Turns a body object into form fields: a Gson JsonObject or a plain object, null fields left out. */
    static Map<String, String> fields(Object body) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonElement tree = body instanceof JsonElement ? (JsonElement) body : GSON.toJsonTree(body);
        for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonNull()) continue;
            out.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return out;
    }

    public static class Builder<T extends Builder> {
        final String url;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> path = new LinkedHashMap<>();
        Object tag;

        Builder(String url) { this.url = url; }

        @SuppressWarnings("unchecked")
        public T addHeaders(String key, String value) { headers.put(key, value); return (T) this; }
        @SuppressWarnings("unchecked")
        public T addQueryParameter(String key, String value) { query.put(key, value); return (T) this; }
        @SuppressWarnings("unchecked")
        public T addPathParameter(String key, String value) { path.put(key, value); return (T) this; }
        /**
         * The priority is dropped in this stub, whereas Fast Android Networking uses it to order
         * requests in its queue.
         */
        @SuppressWarnings("unchecked")
        public T setPriority(Priority priority) { return (T) this; }
        @SuppressWarnings("unchecked")
        public T setTag(Object tag) { this.tag = tag; return (T) this; }

        public ANRequest build() { return new ANRequest(this); }

        RequestBody body() { return null; }

        Request request() {
            String u = url;
            for (Map.Entry<String, String> e : path.entrySet()) u = u.replace("{" + e.getKey() + "}", e.getValue());
            HttpUrl.Builder hu = HttpUrl.get(u).newBuilder();
            for (Map.Entry<String, String> e : query.entrySet()) hu.addQueryParameter(e.getKey(), e.getValue());
            Request.Builder rb = new Request.Builder().url(hu.build());
            for (Map.Entry<String, String> e : headers.entrySet()) if (e.getValue() != null) rb.addHeader(e.getKey(), e.getValue());
            RequestBody b = body();
            return (b == null ? rb.get() : rb.post(b)).build();
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        public GetRequestBuilder(String url) { super(url); }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        private final Map<String, String> form = new LinkedHashMap<>();
        private JSONObject json;

        public PostRequestBuilder(String url) { super(url); }

        public PostRequestBuilder addBodyParameter(String key, String value) { form.put(key, value); return this; }
        public PostRequestBuilder addBodyParameter(Object body) { form.putAll(fields(body)); return this; }
        public PostRequestBuilder addJSONObjectBody(JSONObject json) { this.json = json; return this; }

        @Override
        RequestBody body() {
            if (json != null) return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : form.entrySet()) if (e.getValue() != null) fb.add(e.getKey(), e.getValue());
            return fb.build();
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        private final Map<String, String> parts = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();

        public MultiPartBuilder(String url) { super(url); }

        public MultiPartBuilder addMultipartParameter(String key, String value) { parts.put(key, value); return this; }
        public MultiPartBuilder addMultipartParameter(Object body) { parts.putAll(fields(body)); return this; }
        public MultiPartBuilder addMultipartFile(String key, File file) { files.put(key, file); return this; }

        @Override
        RequestBody body() {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : parts.entrySet()) if (e.getValue() != null) mb.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : files.entrySet())
                mb.addFormDataPart(e.getKey(), e.getValue().getName(), RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            if (parts.isEmpty() && files.isEmpty()) mb.addFormDataPart("", "");
            return mb.build();
        }
    }

    public static class DownloadBuilder extends Builder<DownloadBuilder> {
        final String dirPath;
        final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }
    }
}
