/*
 * Builds a JSON object holding the stored phone and token from the user preferences; a missing
 * value is stored as the text null, not as JSON null.
 */
package com.cymetra.haj.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Credential extends JSONObject {

    Context context;
    SharedPreferences sp;

    public Credential(Context ctx) {

        sp = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);

        try {
            put("phone", sp.getString("phone", "null"));
            put("token", sp.getString("token", "null"));
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
}
