/* Stand-in for the Maps utility library (stubs/): clusters items on the GoogleMap stand-in. */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
    String getTitle();
    String getSnippet();
}
