/*
 * Plain holder for one place: hotel id, name, address, phone, a nullable LatLng and a nullable
 * Integer type.
 */
package com.cymetra.haj.android.database;

import com.google.android.gms.maps.model.LatLng;

public class PlaceInfo {

    public String HotelId;

    public String Name;
    public String Address;
    public String Phone;

    public LatLng latLng=null;
    public Integer Type;

}
