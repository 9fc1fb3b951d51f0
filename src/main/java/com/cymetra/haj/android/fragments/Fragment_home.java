/*
 * Builds the home screen: twelve shortcut tiles and an embedded map centred on the device's
 * location. onCreateView inflates the layout, finds the tiles and routes all their clicks to
 * onClick, which opens an activity, a web page or a MainActivity method for each tile.
 * onActivityCreated reads preferences, keeps the host MainActivity and asks the child map fragment
 * for its map. onMapReady then sets up controls and requests the location, placing markers and
 * moving the camera. setupOfflineMap and setupOnlineMap dereference mMap, so they work only after
 * onMapReady has run.
 */
package com.cymetra.haj.android.fragments;

import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.telrovio.library.SingleShotLocationProvider;
import com.telrovio.library.samples.LOCATION;
import com.cymetra.haj.android.Activity_poll;
import com.cymetra.haj.android.CustomMapTileProvider;
import com.cymetra.haj.android.OnlineSupport;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.activities.Activity_criticism;
import com.cymetra.haj.android.activities.Activity_emergencyCalls;
import com.cymetra.haj.android.activities.Activity_food;
import com.cymetra.haj.android.activities.Activity_gallery;
import com.cymetra.haj.android.activities.Activity_notifications;
import com.cymetra.haj.android.activities.Activity_sendSos;
import com.cymetra.haj.android.activities.Activity_zaerRequest;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class Fragment_home extends Fragment implements View.OnClickListener,OnMapReadyCallback{

    /**
     * Null until onMapReady; every map method here dereferences it.
     */
    private GoogleMap mMap;
    Utils utils;
    SharedPreferences sp;

    /**
     * Set in onActivityCreated; the lost and found tiles call into it.
     */
    MainActivity activity;

    /**
     * Written only by zoomOnMe's location callback.
     */
    double latitude,longitude;
    UiSettings uiSettings;

    ConstraintLayout vGallery;
    ConstraintLayout vNotifications;
    ConstraintLayout vFood;
    ConstraintLayout vBarekat;
    ConstraintLayout vCriticism;
    ConstraintLayout vEmergencyCalls;
    ConstraintLayout vEmergencyHelp;
    ConstraintLayout vSurvey;
    ConstraintLayout vSupport;
    ConstraintLayout vLost;
    ConstraintLayout vFound;
    ConstraintLayout vZaerRequest;

    /**
     * Assigned by the location callback in onMapReady.
     */
    Marker markerMe;
    SupportMapFragment mapFragment;
    /**
     * Created on the first setupOfflineMap call and reused afterwards; null until then.
     */
    TileOverlay tileOverlay;

    List<PLACE_newer> places=new ArrayList<>();

    public Fragment_home() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_home, container, false);
        // initViews must run before initClicks, because initClicks dereferences the fields that
        // initViews assigns.
        initViews(v);
        initClicks();
        return v;
    }

    /**
     * All twelve tiles use this fragment as their listener, so every tap lands in onClick and is
     * dispatched there by view id.
     */
    private void initClicks(){
        vGallery.setOnClickListener(this);
        vNotifications.setOnClickListener(this);
        vFood.setOnClickListener(this);
        vEmergencyHelp.setOnClickListener(this);
        vCriticism.setOnClickListener(this);
        vBarekat.setOnClickListener(this);
        vSurvey.setOnClickListener(this);
        vEmergencyCalls.setOnClickListener(this);
        vSupport.setOnClickListener(this);
        vLost.setOnClickListener(this);
        vFound.setOnClickListener(this);
        vZaerRequest.setOnClickListener(this);
    }

    private void initViews(View v){
        vGallery=v.findViewById(R.id.containerC_gallery);
        vNotifications=v.findViewById(R.id.containerC_notifications);
        vFood=v.findViewById(R.id.containerC_food);
        vCriticism=v.findViewById(R.id.containerC_criticism);
        vEmergencyCalls=v.findViewById(R.id.containerC_emergencyCalls);
        vEmergencyHelp=v.findViewById(R.id.containerC_emergencyHelp);
        vSurvey=v.findViewById(R.id.containerC_survey);
        vSupport=v.findViewById(R.id.containerC_support);
        vLost=v.findViewById(R.id.containerC_lost);
        vFound=v.findViewById(R.id.containerC_found);
        vBarekat=v.findViewById(R.id.containerC_barekat);
        vZaerRequest=v.findViewById(R.id.containerC_zaerRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sp=requireContext().getSharedPreferences("user",Context.MODE_PRIVATE);
        if(sp.getString("rule","زائر").equals("زائر")){
        }
        if(sp.getString("rule","روحانی").equals("زائر")){
        }

        utils=new Utils(getActivity());
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity=(MainActivity) getActivity();
        // The map is a child fragment of this layout, so it is found through the child fragment
        // manager. getMapAsync calls onMapReady later, once the map is ready.
        mapFragment =(SupportMapFragment)getChildFragmentManager()
                .findFragmentById(R.id.map6);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through to default and do nothing.
        switch (v.getId()) {

            case R.id.containerC_food:
                Intent intent3=new Intent(requireContext(), Activity_food.class);
                requireContext().startActivity(intent3);
                break;

            case R.id.containerC_emergencyHelp:
                startActivity(new Intent(getActivity(), Activity_sendSos.class));
                break;

            case R.id.containerC_emergencyCalls:
                startActivity(new Intent(requireContext(), Activity_emergencyCalls.class));
                break;

            case R.id.containerC_barekat:
                // Opens a fixed web address in whichever app handles ACTION_VIEW for it.
                Intent showLocations =new Intent(Intent.ACTION_VIEW);
                showLocations.setData(Uri.parse("http://barekat.haj.ir/"));
                startActivity(showLocations);
                break;

            case R.id.containerC_survey:
                startActivity(new Intent(getActivity(), Activity_poll.class));
                break;

            case R.id.containerC_notifications:
                startActivity(new Intent(requireActivity(), Activity_notifications.class));
                break;

            case R.id.containerC_gallery:
                startActivity(new Intent(getActivity(), Activity_gallery.class));
                break;

            case R.id.containerC_criticism:
                startActivity(new Intent(getActivity(), Activity_criticism.class));
                break;

            case R.id.containerC_support:
                Intent intent=new Intent(requireContext(), OnlineSupport.class);
                requireContext().startActivity(intent);
                break;

            case R.id.containerC_lost:
                // The lost and found tiles call into MainActivity instead of starting a new
                // activity.
                activity.openAddMemoryForLostObjects();
                break;

            case R.id.containerC_found:
                activity.openAddMemoryForFoundObjects();
                break;

            case R.id.containerC_zaerRequest:
                startActivity(new Intent(getActivity(), Activity_zaerRequest.class));
                break;

            default:
                break;

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Requested without checking permissions first. When a fix arrives, a titled marker is
        // added and the camera jumps to it at zoom 18.
        SingleShotLocationProvider.requestSingleUpdate(getActivity(), new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void onNewLocationAvailable(LOCATION location) {

                LatLng here=new LatLng(location.getLatitude(),location.getLongitude());
                markerMe = mMap.addMarker(new MarkerOptions().position(here).title("مکان شما"));
                CameraUpdate update= CameraUpdateFactory.newLatLngZoom(here,18);
                mMap.moveCamera(update);
                markerMe.setVisible(true);
            }
        });

        uiSettings= mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);

        // The my-location layer, its button and the compass are enabled only when both fine and
        // coarse location are granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setCompassEnabled(true);
        }

        // zoomOnMe runs only when canGetLocation is true and, from API level M onward, fine
        // location has also been granted at runtime. Below M, install-time permissions apply, so
        // it is called directly. A missing runtime permission skips it silently, while an
        // unavailable location shows a toast.
        if(utils.canGetLocation()){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(getActivity().checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PERMISSION_GRANTED){
                    zoomOnMe();
                }
            }
            else{
                zoomOnMe();
            }
        }
        else {
            Toast.makeText(activity,R.string.fragmentHome_noGpsNoLocation,Toast.LENGTH_LONG).show();
        }
    }

    public void setupOfflineMap(){
        // Caps zoom at 16 and removes the base map, so only the custom tiles are drawn.
        mMap.setMaxZoomPreference(16);
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        // The overlay is added once; later calls only make it visible again.
        if (tileOverlay == null) {
            tileOverlay = mMap.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(new CustomMapTileProvider(getActivity(),getResources())));
        } else {
            tileOverlay.setVisible(true);
        }

    }

    public void setupOnlineMap(){
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The catch covers the case where setupOfflineMap never ran and tileOverlay is still null.
        try {
            tileOverlay.setVisible(false);
        }
        catch (Exception e){

        }
    }

    /**
     * Requests its own fix, separately from onMapReady. It adds another marker and animates to
     * zoom 10, so the map can end up with two markers for the user.
     */
    private void zoomOnMe(){
        SingleShotLocationProvider.requestSingleUpdate(getActivity(), new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void onNewLocationAvailable(LOCATION location) {

                Log.e("response", location.getLatitude() + "," + location.getLongitude());
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                LatLng location1 = new LatLng(latitude, longitude);
                mMap.addMarker(new MarkerOptions().position(location1).title("من"));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location1, 10));
            }
        });
    }
}
