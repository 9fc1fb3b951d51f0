/*
 * Single settings row of API address strings, three of them with built-in defaults, plus an
 * App_Version int that util compares against 9 to decide whether to re-copy the database.
 */
package com.cymetra.haj.android.database;

public class Variable {

    public long ID;

    public String API_IP;
    public String API_POLL;
    public String API_PHONE;
    public String API_Support;
    public String API_Radio="http://player.iranseda.ir/live-player/?VALID=TRUE&CH=26&t=b&auto=true&VALID=TRUE&SAVE=TRUE";
    public String API_Parking="https://api.example/ab1/parking";
    public String API_Important="https://api.example/ab1/important";

    public int  App_Version;

}
