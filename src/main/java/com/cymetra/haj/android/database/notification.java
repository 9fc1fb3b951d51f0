/*
 * Stored message with an int id and a date string.
 */
package com.cymetra.haj.android.database;

public class notification {

    public int Id;

    public String RDate;
    public String Message;

}
