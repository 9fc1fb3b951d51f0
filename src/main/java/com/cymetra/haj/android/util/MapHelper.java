/*
 * Plain data holders for map content: an enum of named places, and an area that pairs a
 * string-to-string icon map with a list of items, each holding a type, a name and a LatLng
 * position.
 */
package com.cymetra.haj.android.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapHelper {
    public static enum target{
        mecca,
        medina,
        mena,
        arafat,
        jamarat
    }


    public static class area{
        public HashMap<String,String> icons = new HashMap<String, String>();
        public List<item> items = new ArrayList<item>();
    }

    public static class item{
        public String type = null;
        public String name = null;
        public LatLng latLng = null;
    }
}
