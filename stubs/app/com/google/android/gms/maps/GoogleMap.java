/* Stand-in for Google Maps (stubs/): Play services is not on these machines, so this keeps the map state the app sets and raises its listeners. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }

    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private float maxZoom = 21;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    Runnable onChange;
    private Runnable animation;
    private CancelableCallback animationCallback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(overlays, options);
        overlays.add(overlay);
        changed();
        return overlay;
    }

    /** Removes markers and overlays, as the real map does. */
    public void clear() {
        markers.clear();
        overlays.clear();
        changed();
    }

    /** Moves at once, ending a pending animation; the move and idle listeners hear of it afterwards, as from the real map. */
    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        move(update);
    }

    private void move(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        camera = new CameraPosition(next.target, Math.min(next.zoom, maxZoom));
        changed();
        main.post(() -> {
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /** Moves once the animation frame comes round. */
    public void animateCamera(CameraUpdate update) { animateCamera(update, 0, null); }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            move(update);
            if (callback != null) callback.onFinish();
        };
        main.post(animation);
    }

    /** A new move stops the animation under way, whose callback hears onCancel. */
    private void cancelAnimation() {
        if (animation == null) return;
        main.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null) callback.onCancel();
    }

    public CameraPosition getCameraPosition() { return camera; }
    public UiSettings getUiSettings() { return uiSettings; }
    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; changed(); }
    public void setMaxZoomPreference(float zoom) { maxZoom = zoom; }
    public float getMaxZoomLevel() { return maxZoom; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { cameraMoveListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }

    /** The markers on the map now. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    public List<TileOverlay> getTileOverlays() { return new ArrayList<>(overlays); }

    /** A tap on a marker, as the user makes it: the listener answers, else the camera centres on it. */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the map away from any marker. */
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }
}
