/*
 * Keeps a map place for clustering, with its coordinates stored as decimal strings that become a
 * LatLng only when the clusterer asks for the position; the description also serves as the marker
 * snippet, and a place whose coordinates were never set reports 0,0.
 */
package com.cymetra.haj.android.sampleClasses;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/** A place on the map, clustered by ClusterRenderer. */
public class PLACE_newer implements ClusterItem {
    private int id;
    private String title = "";
    private String type = "";
    private String description = "";
    private int icon;
    private String lat = "0";
    private String lon = "0";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLon() { return lon; }
    public void setLon(String lon) { this.lon = lon; }

    /**
     * Writes both strings from one LatLng, e.g. 21.42, 39.82 becomes "21.42" and "39.82", which
     * getPosition parses back to the same values.
     */
    public void setLatLong(LatLng latLng) {
        lat = String.valueOf(latLng.latitude);
        lon = String.valueOf(latLng.longitude);
    }

    /**
     * A new LatLng is built on every call; a lat or lon set to non-numeric text makes
     * Double.valueOf throw NumberFormatException here.
     */
    @Override
    public LatLng getPosition() { return new LatLng(Double.valueOf(lat), Double.valueOf(lon)); }

    @Override
    public String getSnippet() { return description; }
}
