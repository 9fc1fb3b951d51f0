package com.cymetra.haj.android.sampleClasses;

/** Form body of a friend request answer: the user's token, the friend id and the action t. */
public class REQUEST {
    public String token;
    public String rel;
    public int t;
}
