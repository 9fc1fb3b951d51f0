/* Stand-in for Google Maps (stubs/): Play services is not on these machines, so this keeps the map state the app sets and raises its listeners. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(latLng, zoom, 0); }
    public static CameraUpdate newLatLng(LatLng latLng) { return new CameraUpdate(latLng, null, 0); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom, 0); }
    public static CameraUpdate zoomIn() { return new CameraUpdate(null, null, 1); }
}
