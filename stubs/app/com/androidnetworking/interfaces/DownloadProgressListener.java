/* Stand-in for Fast Android Networking (stubs/), which no registry serves: the calls the app makes, carried out with OkHttp. */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
