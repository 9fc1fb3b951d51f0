/* Stand-in for Google Maps (stubs/): Play services is not on these machines, so this keeps the map state the app sets and raises its listeners. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
