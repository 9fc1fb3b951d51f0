/*
 * Holds one friend entry: an id, a name, an avatar photo id, a lat/long string and the inRel and
 * shareLocation flags. Every field starts as an empty string or false, so a getter returns null
 * only after a setter stores null.
 */
package com.cymetra.haj.android.sampleClasses;

/** A friend or friend request of the API; the avatar is a photo id ("" or "null" for none). */
public class FRIEND {
    private String id = "";
    private String name = "";
    private String avatar = "";
    private String latLong = "";
    private boolean inRel;
    private boolean shareLocation;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getLatLong() { return latLong; }
    public void setLatLong(String latLong) { this.latLong = latLong; }
    public boolean isInRel() { return inRel; }
    public void setInRel(boolean inRel) { this.inRel = inRel; }
    public boolean isShareLocation() { return shareLocation; }
    public void setShareLocation(boolean shareLocation) { this.shareLocation = shareLocation; }
}
