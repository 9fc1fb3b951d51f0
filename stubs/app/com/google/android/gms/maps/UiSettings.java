/* Stand-in for Google Maps (stubs/): Play services is not on these machines, so this keeps the map state the app sets and raises its listeners. */
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean zoomControls, compass, myLocationButton, gestures = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }
}
