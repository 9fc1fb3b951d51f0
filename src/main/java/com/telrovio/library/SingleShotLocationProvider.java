/*
 * Wraps LocationManager for a one-off fix: requestSingleUpdate picks a provider, registers a
 * listener that fires once, and turns the Android Location into the library's LOCATION, with the
 * provider name as its mode, before handing it to the caller's LocationCallback.
 */
package com.telrovio.library;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.telrovio.library.samples.LOCATION;

/**
 * Asks for one location fix, from GPS when it is on, else from the network, and calls back once
 * on the main thread. Without location permission or an enabled provider nothing is called.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(LOCATION location);
    }

    public static void requestSingleUpdate(Context context, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS wins when both providers are enabled; network is used only when GPS is off.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        // With both providers off the method returns at once and the callback never runs, so a
        // caller waiting on it gets no signal.
        if (provider == null) return;
        try {
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onNewLocationAvailable(new LOCATION(location.getLatitude(), location.getLongitude(), location.getProvider()));
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) { }

                @Override
                public void onProviderEnabled(String p) { }

                @Override
                public void onProviderDisabled(String p) { }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the request throws SecurityException; it is only
            // printed, and again no callback follows.
            e.printStackTrace();
        }
    }
}
