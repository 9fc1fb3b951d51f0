/*
 * Draws PLACE_newer items on a Google Map through the clustering utility, giving each marker its
 * own icon resource and title. Groups are drawn only while the tracked zoom is below the given
 * maximum, and each camera move refreshes that zoom. When built with a map fragment and main
 * activity, camera moves hide the fragment's navigate button and save the camera position to
 * preferences once the camera has been still for one second; item taps fill the fragment's card
 * and set its destination.
 */
package com.cymetra.haj.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.fragments.Fragment_map;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;

import java.util.Timer;
import java.util.TimerTask;

public class ClusterRenderer extends DefaultClusterRenderer<PLACE_newer> implements ClusterManager.OnClusterItemClickListener<PLACE_newer>,
        GoogleMap.OnCameraMoveListener {

    private IconGenerator mIconGenerator;
    private ImageView mImageView;
    private float maxZoomLevel;
    /**
     * Starts at the constructor's zoomLevel and is replaced on each onCameraMove;
     * shouldRenderAsCluster reads it.
     */
    private float currentZoomLevel;
    private GoogleMap mMap;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Context context;
    Fragment_map mapFragment = null;
    Timer timerSave;
    /**
     * Set only by the constructor that takes the fragment and activity; onCameraMove uses both
     * only when this is true.
     */
    boolean hereFromFragmentMap = false;
    MainActivity activity;

    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<PLACE_newer> clusterManager, float zoomLevel, float maxZoomLevel) {

        super(context, map, clusterManager);
        Init(context, map, zoomLevel, maxZoomLevel);
    }

    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<PLACE_newer> clusterManager, float zoomLevel, float maxZoomLevel, Fragment_map fragmentMap, MainActivity mainActivity) {

        super(context, map, clusterManager);

        mapFragment = fragmentMap;
        Init(context, map, zoomLevel, maxZoomLevel);
        hereFromFragmentMap = true;
        activity = mainActivity;

    }

    private void Init(Context context, GoogleMap map, float zoomLevel, float maxZoomLevel) {

        this.context = context;
        mIconGenerator = new IconGenerator(context);
        mImageView = new ImageView(context);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
        mImageView.setPadding(16, 16, 16, 16);
        mIconGenerator.setContentView(mImageView);

        mMap = map;

        currentZoomLevel = zoomLevel;
        this.maxZoomLevel = maxZoomLevel;

        // These are the same user preferences the other classes read; one editor is kept for the
        // delayed camera saves.
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sp.edit();

    }


    @Override
    protected void onBeforeClusterItemRendered(PLACE_newer person, MarkerOptions markerOptions) {

        // getIcon must return a drawable resource id, which decodeResource turns into a bitmap for
        // each rendered marker.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), person.getIcon())));
        markerOptions.title(person.getTitle());

    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<PLACE_newer> cluster) {

        boolean shouldCluster = super.shouldRenderAsCluster(cluster);

        if (shouldCluster) {
            // This can only narrow the library's own decision. With maxZoomLevel 17, a cluster at
            // zoom 16.5 stays grouped, but at zoom 17 its items are drawn one by one.
            shouldCluster = currentZoomLevel < maxZoomLevel;
        }

        return shouldCluster;
    }

    @Override
    public void onCameraMove() {

        currentZoomLevel = mMap.getCameraPosition().zoom;

        if (hereFromFragmentMap) {

            // Hidden while the map moves; a marker tap shows it again. A destination given from
            // outside keeps it.
            if (!mapFragment.hereForLocation)
                mapFragment.navigate.setVisibility(View.GONE);

            // Cancelling the previous timer debounces the save, so a write happens only after the
            // camera stays still for 1000 ms.
            if (timerSave != null)
                timerSave.cancel();

            // save the last camera position once the camera has stopped moving for a second
            final Timer timer = timerSave = new Timer();
            timerSave.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer's thread ends once its one save is done.
                    timer.cancel();
                    // The timer task runs on a background thread, so the map is read and the
                    // preferences are written on the UI thread, where map calls must run.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Coordinates and zoom are stored as strings, so readers must parse
                            // them back.
                            editor.putString("mapLastLat", String.valueOf(mMap.getCameraPosition().target.latitude));
                            editor.putString("mapLastLon", String.valueOf(mMap.getCameraPosition().target.longitude));
                            editor.putString("mapLastZoom", String.valueOf(mMap.getCameraPosition().zoom));

                            // apply writes to disk asynchronously, so this UI-thread runnable does
                            // not block on storage.
                            editor.apply();
                        }
                    });
                }
            }, 1000L);

        }

    }

    @Override
    public boolean onClusterItemClick(PLACE_newer person) {

        // Returning true consumes the tap, which skips the library's default marker handling;
        // without a fragment, false leaves that default in place.
        if (mapFragment != null) {

            mapFragment.cardContainer.setVisibility(View.VISIBLE);
            mapFragment.cardTitle.setText(person.getTitle());
            mapFragment.cardDescription.setText(person.getDescription());
            mapFragment.cardIcon.setImageResource(person.getIcon());
            mapFragment.navigate.setVisibility(View.VISIBLE);
            // Lat and lon arrive as strings, and Double.valueOf throws NumberFormatException on a
            // value that does not parse.
            mapFragment.destination = new LatLng(Double.valueOf(person.getLat()), Double.valueOf(person.getLon()));

            return true;
        }
        return false;
    }
}
