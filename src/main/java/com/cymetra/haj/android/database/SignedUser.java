/*
 * Holds the signed-in user's profile, group and manager link, SOS request state and date, three
 * place positions, image bytes and a player id.
 */
package com.cymetra.haj.android.database;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class SignedUser {

    public long Type;

    public String Name;
    public String Family;
    public String MeliCode;
    public String Line;
    public String Color;
    public int     GroupId;
    public boolean IsManager=false;
    public String ManagerId;

    /**
     * Both flags start false; SosReqDate stays null until it is set.
     */
    public boolean HasSosReq=false;
    public boolean Uploaded=false;
    public Date SosReqDate;

    public LatLng MenaLatlng;
    public LatLng MeccaLatlng;
    public LatLng MedinaLatlng;

    public byte[] Image;

    public String PlayerId;
}
