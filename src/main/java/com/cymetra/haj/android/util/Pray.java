/*
 * Reads prayer texts bundled as JSON assets. getTitle loads the list of titles, and getPray
 * returns the entry at a given index from a separate array file.
 */
package com.cymetra.haj.android.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pray {
    /**
     * Reads the whole asset into one buffer sized by available(), parses it as a top-level JSON
     * array and returns the element at index. A missing file, bad JSON or an out-of-range index
     * returns null.
     */
    public static String getPray(Context context,int index) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream ims = assetManager.open("pray/data/ziarats_data.json");
             int size = ims.available();
            byte[] buffer = new byte[size];
            ims.read(buffer);
            ims.close();
            return new JSONArray(new String(buffer, "UTF-8")).getString(index);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Expects a JSON object whose "items" array holds objects with a "text" field. On any error
     * the titles collected so far are returned, so the result may be empty or partial but is never
     * null.
     */
    public static List<String> getTitle(Context context) {
        List<String> res = new ArrayList<String>();
        try {
            AssetManager assetManager = context.getAssets();
            InputStream ims = assetManager.open("pray/title/ziarats_title.json");
             int size = ims.available();
            byte[] buffer = new byte[size];
            ims.read(buffer);
            ims.close();

             JSONArray list = new JSONObject(new String(buffer, "UTF-8"))
                    .getJSONArray("items");
            for (int i = 0; i < list.length(); i++) {
                res.add(list.getJSONObject(i).getString("text"));
            }
            return  res;
        }
        catch (Exception e)
        {
            e.printStackTrace();
             return  res;
        }
    }
}
