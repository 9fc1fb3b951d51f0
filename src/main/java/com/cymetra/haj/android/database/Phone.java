/*
 * Pairs a string id with one phone number string.
 */
package com.cymetra.haj.android.database;

public class Phone {

    public String Id;

    public String SaudiArabiaPhone;

}
