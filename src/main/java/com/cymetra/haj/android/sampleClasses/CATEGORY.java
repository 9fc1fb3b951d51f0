package com.cymetra.haj.android.sampleClasses;

/** A place category shown in the categories dialog. */
public class CATEGORY {
    private String title = "";
    private int icon;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
}
