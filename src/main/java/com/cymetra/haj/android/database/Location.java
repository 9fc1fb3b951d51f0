/*
 * Plain record of a stored position: an int id, a coordinate string and a date string.
 */
package com.cymetra.haj.android.database;

public class Location {

    public int Id;

    public String latLng;
    public String RDate;

}
