/*
 * Public-field holder for one person's details: name, national code, colour, line, group and a
 * manager flag. For each of four places it holds a name, an address, a phone for three of them,
 * and a LatLng. It also holds office ids and names and several contact names and phones.
 */
package com.cymetra.haj.android.database;

import com.google.android.gms.maps.model.LatLng;

public class PersonDetails {

    public String Name;
    public String MeliCode;

    public String Color;
    public String Line;

    public int GroupId;
    public boolean IsManager;

    public String MeccaName;
    public String MeccaPhone;
    public String MeccaAddress;
    /**
     * The four LatLng fields start as null, so readers must treat null as no known position.
     */
    public LatLng MeccaLatlng=null;

    public String MedinaName;
    public String MedinaPhone;
    public String MedinaAddress;
    public LatLng MedinaLatlng=null;

    public String MenaName;
    public String MenaPhone;
    public String MenaAddress;
    public LatLng MenaLatlng=null;

    public String ArafatName;
    public String ArafatAddress;
    public LatLng ArafatLatlng=null;

    public String MaktabId;
    public String MaktabName;

    public String DeputyName;
    public String DeputyPhone;

    public String CollectionAssistantName;
    public String CollectionAssistantPhone;

    public String DeputyCollectionName;
    public String DeputyCollectionPhone;

    public String SaudiArabiaPhoneNumber;
    public String convoyManagerName;


}
