/* Stand-in for Fast Android Networking (stubs/), which no registry serves: the calls the app makes, carried out with OkHttp. */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static void initialize(Context context) {
        ANRequest.init();
    }

    public static ANRequest.GetRequestBuilder get(String url) { return new ANRequest.GetRequestBuilder(url); }

    public static ANRequest.PostRequestBuilder post(String url) { return new ANRequest.PostRequestBuilder(url); }

    public static ANRequest.MultiPartBuilder upload(String url) { return new ANRequest.MultiPartBuilder(url); }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /** True while a request with this tag is under way. */
    public static boolean isRequestRunning(Object tag) { return ANRequest.isRunning(tag); }
}
