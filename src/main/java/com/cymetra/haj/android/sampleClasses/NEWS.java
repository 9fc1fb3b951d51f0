/*
 * Holds one feed item as five unvalidated strings behind plain getters and setters; nothing is
 * parsed, so the date and photo keep whatever text they were given, and any field never set reads
 * back as null.
 */
package com.cymetra.haj.android.sampleClasses;

/** One news or guidance item of an RSS feed. */
public class NEWS {
    private String title;
    private String description;
    private String photo;
    private String link;
    private String date;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
