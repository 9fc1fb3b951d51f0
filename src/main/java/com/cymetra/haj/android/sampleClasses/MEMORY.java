/*
 * Holds one post as eight string fields with getter and setter pairs: id, author name and avatar,
 * position, title, description, date and photo. Each field starts as "", so an unset field reads
 * as empty rather than null. Date and position are plain text; nothing here parses or checks them.
 */
package com.cymetra.haj.android.sampleClasses;

/** One post or memory of the API. Photo and avatar are server file ids; "" or "null" means none. */
public class MEMORY {
    private String id = "";
    private String name = "";
    private String avatar = "";
    private String latLong = "";
    private String title = "";
    private String description = "";
    private String date = "";
    private String photo = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getLatLong() { return latLong; }
    public void setLatLong(String latLong) { this.latLong = latLong; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
}
