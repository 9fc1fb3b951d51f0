/*
 * Serializable record of one person: ids, name, phone number held as a long, group and type,
 * linked manager, office and hotel ids, current position text and an optional image.
 */
package com.cymetra.haj.android.database;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PersonInfo implements Serializable {

    public long Id;

    public String PID;

    public String Name;
    public String Family;
    public String MeliCode;
    public long PhoneNumber;
    public String Color;
    public String Line;
    public int     GroupId;

    public int     Type;

    public String ManagerId;

    public String MaktabId;
    public String MeccaHotelId;
    public String MedinaHotelId;

    public String CurrentLatlng;

    public Bitmap image=null;

}
