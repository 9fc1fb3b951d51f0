package com.cymetra.haj.android.sampleClasses;

/** Form body of a post request; fields left null are not sent. */
public class POST {
    public int t;
    public String id;
    public String lang;
    public String title;
    public String text;
    public String token;
    public Long date;
}
