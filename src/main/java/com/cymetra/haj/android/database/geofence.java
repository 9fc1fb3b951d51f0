/*
 * Describes one geofence: id, centre LatLng, name, post type, entry, exit and expiry flags, force
 * options, duration, a Meter count and a date.
 */
package com.cymetra.haj.android.database;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class geofence {

    public long Id;

    public LatLng latLng;

    public String _name;
    public String PostType;

    public boolean Entry;
    public boolean Exit;
    public boolean Expire;
    public boolean Force;
    public boolean PostForce;

    public long Duration;

    public long Meter;

    public Date RDate;
}
