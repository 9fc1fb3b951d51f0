/* Stand-in for Fast Android Networking (stubs/), which no registry serves: the calls the app makes, carried out with OkHttp. */
package com.androidnetworking.interfaces;

public interface JSONObjectRequestListener {
    void onResponse(org.json.JSONObject response);
    void onError(com.androidnetworking.error.ANError anError);
}
