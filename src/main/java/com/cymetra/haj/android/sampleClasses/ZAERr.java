/*
 * Carries one pilgrim row as seven text fields and three integer values behind plain getters and
 * setters, with no validation, no derived state and no link between the fields.
 */
package com.cymetra.haj.android.sampleClasses;

/** A pilgrim row of the legacy local search database. */
public class ZAERr {
    /**
     * Text fields start empty rather than null, so a row filled only in part still returns strings
     * that can be shown or compared without a null check.
     */
    private String firstName = "";
    private String lastName = "";
    private String nationalCode = "";
    private String passportCode = "";
    private String caravanManager = "";
    private String meccaHotel = "";
    private String medinaHotel = "";
    /**
     * The three integer fields start at 0 until set; nothing here gives them a range or a meaning,
     * so whoever reads them must know which codes they hold.
     */
    private int type;
    private int line;
    private int colors;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getNationalCode() { return nationalCode; }
    public void setNationalCode(String nationalCode) { this.nationalCode = nationalCode; }
    public String getPassportCode() { return passportCode; }
    public void setPassportCode(String passportCode) { this.passportCode = passportCode; }
    public String getCaravanManager() { return caravanManager; }
    public void setCaravanManager(String caravanManager) { this.caravanManager = caravanManager; }
    public String getMeccaHotel() { return meccaHotel; }
    public void setMeccaHotel(String meccaHotel) { this.meccaHotel = meccaHotel; }
    public String getMedinaHotel() { return medinaHotel; }
    public void setMedinaHotel(String medinaHotel) { this.medinaHotel = medinaHotel; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getLine() { return line; }
    public void setLine(int line) { this.line = line; }
    public int getColors() { return colors; }
    public void setColors(int colors) { this.colors = colors; }
}
