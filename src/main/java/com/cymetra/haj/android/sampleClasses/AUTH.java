package com.cymetra.haj.android.sampleClasses;

/** The id and hash request headers of the API. */
public class AUTH {
    public String id;
    public String hash;

    public AUTH(String id, String hash) {
        this.id = id;
        this.hash = hash;
    }

    public String getId() { return id; }
    public String getHash() { return hash; }
}
