package com.telrovio.library.samples;

/**
 * One location fix: latitude, longitude and the provider that gave it ("gps" or "network").
 */
public class LOCATION {
    private final double latitude;
    private final double longitude;
    private final String mode;

    public LOCATION(double latitude, double longitude, String mode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mode = mode;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getMode() { return mode; }
}
