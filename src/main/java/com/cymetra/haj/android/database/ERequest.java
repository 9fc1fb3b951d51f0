/*
 * A plain holder for one request, with person name and id, a map location, status, date and phone
 * number as public fields.
 */
package com.cymetra.haj.android.database;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class ERequest {
    public long Id;
    public String PersonName;
    public String PersonId;
    public LatLng latLng;
    public int Status;
    public Date date;
    public long PhoneNumber;
}
