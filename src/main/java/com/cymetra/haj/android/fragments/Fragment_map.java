/*
 * Runs the app's map screen. Once the Google map is ready, it either plots pending SOS calls with
 * a detail banner, or loads saved places from the local database and draws them through a marker
 * cluster manager, optionally over an offline tile overlay. onActivityCreated looks up views on
 * the host MainActivity and requests the map asynchronously, so any use of mMap must wait until
 * onMapReady has set it. Callers set hereForSos with sosCalls, or hereForLocation with
 * destination, before the map is ready, because onMapReady reads them only once. The places list
 * feeds setUpClusterer, which is rebuilt by default loading, by friend loading from a server and
 * by the offline and online switches.
 */
package com.cymetra.haj.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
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
import com.google.maps.android.clustering.ClusterManager;
import com.telrovio.library.samples.LOCATION;
import com.cymetra.haj.android.ClusterRenderer;
import com.cymetra.haj.android.CustomMapTileProvider;
import com.cymetra.haj.android.R;
import com.telrovio.library.SingleShotLocationProvider;
import com.cymetra.haj.android.SyncPipeline;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.activities.Activity_downloadMaps;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.adapters.Adapter_search_page;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.dialog.Dialog_categories;
import com.cymetra.haj.android.sampleClasses.PERSON;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;
import com.cymetra.haj.android.sampleClasses.SOS_CALL;
import com.cymetra.haj.android.util.Convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own view click listener, map-ready callback and map-tap listener, so routing for all
 * three lives in onClick, onMapReady and onMapClick.
 */
public class Fragment_map extends Fragment implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {

    public GoogleMap mMap;
    UiSettings uiSettings;
    SupportMapFragment mapFragment;
    MainActivity activity;
    public FragmentManager manager;
    FragmentTransaction transaction;
    Marker markerMecca;
    public TextView searchResultTitleText;
    public Adapter_search_page adapter;
    RecyclerView recyclerView;
    RelativeLayout searchContainer;
    public RelativeLayout searchResultContainer;
    RelativeLayout searchResultTitle;
    RelativeLayout parentContainer;
    RelativeLayout sosSaved;
    RelativeLayout directionContainer;
    public TextView searchText;
    public TextView locationText;
    public RelativeLayout cardContainer;
    public LinearLayout bottomContainer;
    RelativeLayout locationContainer;
    public ImageView cardIcon;
    public TextView cardTitle;
    public TextView cardDescription;
    public Dialog_categories dialogCategories;
    /**
     * Items handed to the cluster manager. showDefaultLocations replaces the list from the
     * database and showFriendLocations replaces it from the server response; setUpClusterer reads
     * it each time it runs.
     */
    public List<PLACE_newer> places = new ArrayList<>();
    /**
     * Rebuilt on every setUpClusterer call. When non-null, a previous build exists whose items and
     * map shapes must be cleared first.
     */
    private ClusterManager<PLACE_newer> mClusterManager;
    SharedPreferences sp;
    /**
     * Y targets for the results panel, set by the first layout pass only. minY raises the panel,
     * and maxY is its laid-out position.
     */
    float minY;
    float maxY;
    /**
     * Passed to the search results adapter when onActivityCreated creates it.
     */
    public List<PLACE_newer> searchedPlaces = new ArrayList<>();
    /**
     * Set true when the search fragment is added; nothing in this class sets it back to false.
     */
    public boolean fragmentIsRunning = false;
    /**
     * Records which way the results panel last moved, and flips on each title tap.
     */
    public boolean collapsed = false;
    /**
     * Read once in onMapReady. When true, sosCalls must already be non-null, and SOS markers are
     * drawn instead of the place clusters.
     */
    public boolean hereForSos = false;
    /**
     * Read once in onMapReady. When true, destination must already be set, and the camera moves
     * there and the card is shown.
     */
    public boolean hereForLocation = false;
    public LatLng destination;
    /** Shows a place's card, for a marker tap or a search pick. */
    public ClusterRenderer renderer;
    float currentPosition;
    SharedPreferences.Editor editor;
    public ImageButton navigate;
    boolean friendLocation = false;
    /**
     * Cleared by noFilter. hideMarkers and showMarkers act on whatever list they receive rather
     * than on this field.
     */
    List<Marker> markers = new ArrayList<>();
    LinearLayout sosDetailParent;
    TextView sosName;
    TextView sosType;
    TextView sosNationalNumber;
    Utils utils;
    public Bundle sos;
    public List<SOS_CALL> sosCalls;
    /**
     * Maps each SOS marker to its call, so a marker tap can show the matching banner.
     */
    HashMap<Marker, SOS_CALL> sosMap = new HashMap<>();
    /**
     * The call shown in the banner. The save and directions buttons act on it, so a banner must
     * have been shown before either is tapped.
     */
    private SOS_CALL currentSos;
    /**
     * Filled by getLocationOnScreen, with x at index 0 and y at index 1.
     */
    int[] metrics = new int[2];

    /**
     * Null until an offline switch or a cluster rebuild creates it. mMap.clear removes it from the
     * map, which is why setUpClusterer adds a new one.
     */
    TileOverlay tileOverlay = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Views are found on the host activity rather than on this fragment's view, so the
        // activity layout must contain these ids. The cast below requires the host to be
        // MainActivity.
        navigate = getActivity().findViewById(R.id.imageButton_navigate);
        navigate.setOnClickListener(this);

        activity = (MainActivity) getActivity();

        activity.setTitle(getString(R.string.map));

        // The same private "user" preferences hold the offline-maps warning flag, the saved camera
        // position and the server token.
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        utils = new Utils(getActivity());

        sosSaved = getActivity().findViewById(R.id.containerR_saved);
        sosSaved.setOnClickListener(this);

        sosDetailParent = getActivity().findViewById(R.id.containerR_sosDetails);
        sosName = getActivity().findViewById(R.id.textview_name);
        sosType = getActivity().findViewById(R.id.textview_sosType);
        sosNationalNumber = getActivity().findViewById(R.id.textview_nationalNumber);

        searchResultTitleText = getActivity().findViewById(R.id.searchResultTitleText);
        utils.setFont_sans(searchResultTitleText, Utils.FONT_iranSans);

        // The adapter receives the host activity twice, once as a context and once as
        // MainActivity. The third argument is null.
        adapter = new Adapter_search_page(getActivity(), searchedPlaces, null, (MainActivity) getActivity());
        recyclerView = getActivity().findViewById(R.id.searchResultRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        searchContainer = getActivity().findViewById(R.id.searchContainer);
        directionContainer = getActivity().findViewById(R.id.containerR_Direction);
        directionContainer.setOnClickListener(this);
        searchContainer.setOnClickListener(this);
        locationContainer = getActivity().findViewById(R.id.locationContainer);
        locationContainer.setOnClickListener(this);
        searchResultContainer = getActivity().findViewById(R.id.searchResultContainer);
        searchResultTitle = getActivity().findViewById(R.id.searchResultTitle);
        searchResultTitle.setOnClickListener(this);
        parentContainer = getActivity().findViewById(R.id.parent);
        searchText = getActivity().findViewById(R.id.searchText);
        locationText = getActivity().findViewById(R.id.locationText);
        utils.setFont_sans(searchText, Utils.FONT_iranSans);
        utils.setFont_sans(locationText, Utils.FONT_iranSans);

        cardIcon = getActivity().findViewById(R.id.cardIcon);
        cardTitle = getActivity().findViewById(R.id.cardTitle);
        utils.setFont_sans(cardTitle, Utils.FONT_iranSans);
        cardDescription = getActivity().findViewById(R.id.cardDescription);
        utils.setFont_sans(cardDescription, Utils.FONT_iranSans);
        cardContainer = getActivity().findViewById(R.id.cardContainer);
        bottomContainer = getActivity().findViewById(R.id.bottom_container);

        manager = getChildFragmentManager();

        // getMapAsync returns at once, and mMap is set later in onMapReady, so nothing in this
        // method touches the map.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        searchResultContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Takes the panel's on-screen position after the first layout, when its height and
                // position are known.
                searchResultContainer.getLocationOnScreen(metrics);

                // For example, with a screen y of 1500, a panel height of 1000, a title height of
                // 100 and 60dp converting to 180 pixels, minY is 1500 - 1000 + 100 - 180 = 420.
                minY = metrics[1] - searchResultContainer.getHeight() + searchResultTitle.getHeight() - Utils.convertDpToPixel(60);
                maxY = searchResultContainer.getY();
                currentPosition = metrics[1];
                // removeOnGlobalLayoutListener exists only from API 16; older versions need the
                // deprecated name. Removing the listener keeps the bounds from the first layout,
                // so later animations do not shift them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    searchResultContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    searchResultContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The dialog keeps appearing until either button is tapped, since both store
        // warnedForOfflineMaps. Dismissing it any other way leaves the flag unset, so it shows
        // again next time.
        if (!sp.getBoolean("warnedForOfflineMaps", false)) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("دانلود نقشه های آفلاین")
                    .setMessage("زائر گرامی با توجه به عدم دسترسی به اینترنت در برخی نقاط، و نیاز به همراه داشتن نقشه اگر مایل هستید نقشه آفلاین را دانلود کنید")
                    .setPositiveButton("بلی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sp.edit().putBoolean("warnedForOfflineMaps", true).apply();
                            Intent intent = new Intent(requireContext(), Activity_downloadMaps.class);
                            startActivity(intent);
                            // Finishing the host activity takes the user from the map to the
                            // download screen.
                            requireActivity().finish();
                        }
                    })
                    .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sp.edit().putBoolean("warnedForOfflineMaps", true).apply();
                            dialog.dismiss();
                        }
                    })
                    .show();

        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setAllGesturesEnabled(true);

        // The location layer and compass are turned on only when both fine and coarse location are
        // granted, because setMyLocationEnabled requires location permission.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            mMap.setMyLocationEnabled(true);
            uiSettings.setCompassEnabled(true);
        }
        mMap.setOnMapClickListener(this);

        // Looks up a child of the map fragment's view by a fixed id and, if it sits in a
        // RelativeLayout, moves it. Any failure is only logged and the default placement stays.
        try {
            View locationButton = mapFragment.getView().findViewById(1);
            if (locationButton != null && locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // position on top right
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // This is 16dp in pixels. The top margin is four times that (64dp), and the other
                // sides get 16dp.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                rlp.setMargins(margin, margin * 4, margin, margin);
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
        }

        // SOS mode hides the bottom bar and the results panel and draws only the calls. The place
        // clusters are never built on this path.
        if (hereForSos) {
            bottomContainer.setVisibility(View.INVISIBLE);
            searchResultContainer.setVisibility(View.GONE);
            handleSosCalls();
        } else {

            // The Mecca marker is added, then hidden after noFilter runs. On the first call
            // setUpClusterer has no earlier manager, so mMap.clear is skipped and the hidden
            // marker stays on the map.
            LatLng mecca = new LatLng(21.422799, 39.8254477);
            markerMecca = mMap.addMarker(new MarkerOptions().position(mecca).title(
                    "مکه مکرمه"));
            // This zoom-18 jump is immediate. showDefaultLocations, called inside noFilter, then
            // animates to the saved or default camera.
            CameraUpdate d = CameraUpdateFactory.newLatLngZoom(mecca, 18);
            mMap.moveCamera(d);
            noFilter();
            markerMecca.setVisible(false);
        }
        // Runs after either branch, so a destination also shows its card and navigate button in
        // SOS mode.
        if (hereForLocation) {
            showPlace(destination.latitude, destination.longitude);
            cardContainer.setVisibility(View.VISIBLE);
            navigate.setVisibility(View.VISIBLE);
        }
    }

    private void handleSosCalls() {

        // Each call adds a marker, moves the camera to zoom 12 and shows its banner. After the
        // loop, the camera and banner reflect the last call in the list.
        for (SOS_CALL mCall : sosCalls) {
            // Latitude and longitude are stored as strings, and each must parse as a double or
            // Double.valueOf throws.
            LatLng marker = new LatLng(Double.valueOf(mCall.getLat()), Double.valueOf(mCall.getLon()));
            Marker mMarker = mMap.addMarker(new MarkerOptions().position(marker));
            sosMap.put(mMarker, mCall);
            CameraUpdate d = CameraUpdateFactory.newLatLngZoom(marker, 12);
            mMap.moveCamera(d);
            showSosBanner(sosMap.get(mMarker));
        }
        // Returning false lets the map run its default marker-tap handling after the banner is
        // shown. A later setUpClusterer call replaces this listener with the cluster manager.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showSosBanner(sosMap.get(marker));
                return false;
            }
        });
    }

    private void showSosBanner(SOS_CALL sos) {
        String url = ".android.com" + "/DEV";
        String url2 = "Http://google" + "com";
        // Stored first so the save and directions buttons act on the call now in the banner.
        currentSos = sos;
        // The pilgrim record is looked up by the call's national number, and the banner shows its
        // name and family name.
        PERSON zaer = Database_haj.Companion.invoke(requireContext()).myDao().get_zaer(sos.getNational_number());
        sosDetailParent.setVisibility(View.VISIBLE);
        sosName.setText(zaer.getName() + " " + zaer.getFamily());
        // Only the exact value "medical" gets the medical-help message; any other type gets the
        // general request message.
        if (sos.getSos_type().equals("medical")) {
            sosType.setText("درخواست کمک پزشکی!");
        } else {
            sosType.setText("درخواست امداد");
        }
        sosNationalNumber.setText(sos.getNational_number());
    }

    /**
     * Returns centerNum plus a random offset in [0, higher - lower), as a string. For example,
     * center 32.0 with lower 0.1 and higher 0.3 gives a value from 32.0 up to just under 32.2.
     */
    public String randomNajafCoorGenerator(double centerNum, double lower, double higher) {
        double d = Math.random() * (higher - lower);
        return String.valueOf(d + centerNum);
    }

    /**
     * Resets the marker list and reloads the default places, which also moves the camera and
     * rebuilds the clusters.
     */
    public void noFilter() {

        markers.clear();

        Log.e("MAP", String.valueOf(places.size()));

        showDefaultLocations();

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.searchContainer: {

                // The search fragment gets a back-reference to this map and is added over the map
                // in fragmentContainer with the tag "Search". Card, bottom bar and results are
                // hidden while it runs.
                FragmentSearch fragment = new FragmentSearch();
                fragment.map = this;
                transaction = manager.beginTransaction();
                transaction.add(R.id.fragmentContainer, fragment, "Search");
                transaction.commit();
                fragmentIsRunning = true;
                cardContainer.setVisibility(View.INVISIBLE);
                bottomContainer.setVisibility(View.INVISIBLE);
                searchResultContainer.setVisibility(View.INVISIBLE);

                break;
            }
            case R.id.locationContainer: {
                // The categories dialog receives the host activity as both its context and its
                // MainActivity argument.
                dialogCategories = new Dialog_categories(activity, activity);
                dialogCategories.show();
                cardContainer.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.searchResultTitle: {
                cardContainer.setVisibility(View.INVISIBLE);
                // collapsed starts false, so the first tap calls collapseSearch(true) and moves
                // the panel to maxY. The next tap moves it to minY.
                if (collapsed) {
                    collapseSearch(false);
                    collapsed = false;
                } else {
                    collapseSearch(true);
                    collapsed = true;
                }

                break;
            }
            case R.id.imageButton_navigate: {

                // Navigation needs location to be available and, from Android 6 on, fine location
                // granted at run time. Otherwise only a toast is shown.
                if (utils.canGetLocation()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            startNavigationUsingGoogleMaps();
                        } else {
                            Toast.makeText(activity, R.string.needLocationPermissionForNavigate, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startNavigationUsingGoogleMaps();
                    }
                } else {
                    Toast.makeText(activity, R.string.turnOnGpsToNavigate, Toast.LENGTH_LONG).show();
                }

                break;
            }
            case R.id.containerR_saved: {
                // The map is cleared before the remaining calls are redrawn, so the saved call's
                // marker disappears. The call is marked saved, flagged unsynced for the sync
                // pipeline and written to the database.
                mMap.clear();
                sosDetailParent.setVisibility(View.GONE);
                sosCalls.remove(currentSos);
                currentSos.setSaved(1);
                currentSos.setSync_status(SyncPipeline.Sync_status.UNSYNCED.name());
                Database_haj.Companion.invoke(requireContext()).myDao().update_sosCall(currentSos);
                handleSosCalls();
                // When no calls are left, the normal place view returns. The noFilter call
                // rebuilds the clusterer, which also replaces the SOS marker listener.
                if (sosCalls.size() == 0) {
                    bottomContainer.setVisibility(View.VISIBLE);
                    LatLng mecca = new LatLng(21.422799, 39.8254477);
                    markerMecca = mMap.addMarker(new MarkerOptions().position(mecca).title(
                            "مکه مکرمه"));
                    CameraUpdate d = CameraUpdateFactory.newLatLngZoom(mecca, 18);
                    mMap.moveCamera(d);
                    noFilter();
                    markerMecca.setVisible(false);
                }
                break;
            }
            case R.id.containerR_Direction: {
                // Opens a maps URL with only a destination, the current call's coordinates, so the
                // viewing app chooses the start point.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + "daddr=" + currentSos.getLat() + "," + currentSos.getLon()));
                startActivity(intent);
                break;
            }
        }


    }

    private void startNavigationUsingGoogleMaps() {
        SingleShotLocationProvider.requestSingleUpdate(getActivity(),
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(LOCATION location) {
                        // A destination of exactly (0, 0) is treated as not yet known. The user
                        // then gets a toast instead of a route, and destination itself must be
                        // non-null.
                        if (destination.latitude == 0 && destination.longitude == 0) {
                            Toast.makeText(activity, R.string.gettingYourLocation, Toast.LENGTH_SHORT).show();
                        } else {
                            // Builds a URL with the device's one-shot position as saddr and the
                            // destination as daddr, for example saddr=21.4,39.8&daddr=21.5,39.9.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?" + "saddr=" + location.getLatitude() + "," + location.getLongitude()
                                            + "&daddr=" + destination.latitude + "," + destination.longitude));
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on empty map closes the place card, its navigate button and the results panel.
        navigate.setVisibility(View.GONE);
        cardContainer.setVisibility(View.GONE);
        searchResultContainer.setVisibility(View.INVISIBLE);
    }

    private void hideMarkers(List<Marker> markers) {

        // Changes visibility only; the markers stay on the map and in the list.
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).setVisible(false);
        }
    }

    private void showMarkers(List<Marker> markers) {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).setVisible(true);
        }
    }

    public void collapseSearch(boolean collapse) {
        if (collapse) {
            // Both directions animate the panel's y over one second with ease-in-out, to the
            // bounds captured on the first layout.
            searchResultContainer.animate().y(maxY).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            searchResultContainer.animate().y(minY).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
    }

    /**
     * Calls setUpClusterer first, while the map type is still the old one, then switches to tiles
     * only and caps zoom at 16. On the first switch tileOverlay is still null, so it is created;
     * otherwise the overlay just rebuilt is made visible.
     */
    public void setupOfflineMap() {
        setUpClusterer();
        mMap.setMaxZoomPreference(16.0f);
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        if (tileOverlay == null) {
            tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new CustomMapTileProvider(getActivity(), getResources())));
        } else {
            tileOverlay.setVisible(true);
        }

        CameraUpdate cameraUpdate;
        // Nudges the zoom by one step, out when above 10 and in otherwise (15 goes to 14, 8 goes
        // to 9). The camera move ends in the idle callback that the cluster manager listens to, so
        // the new items are clustered.
        if (mMap.getCameraPosition().zoom > 10)
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude), mMap.getCameraPosition().zoom - 1);
        else
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude), mMap.getCameraPosition().zoom + 1);
        mMap.moveCamera(cameraUpdate);
    }

    /**
     * Mirrors the offline setup with the normal map type and a zoom cap of 18. The tile overlay,
     * rebuilt or kept from before, is hidden instead of shown.
     */
    public void setupOnlineMap() {
        setUpClusterer();
        mMap.setMaxZoomPreference(18.0f);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        tileOverlay.setVisible(false);

        CameraUpdate cameraUpdate;
        if (mMap.getCameraPosition().zoom > 10)
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude), mMap.getCameraPosition().zoom - 1);
        else
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude), mMap.getCameraPosition().zoom + 1);
        mMap.moveCamera(cameraUpdate);

    }

    /**
     * Builds a new cluster manager and renderer, wires them to the map, and loads every item from
     * places. It must run after onMapReady, because it reads the camera and map type.
     */
    public void setUpClusterer() {

        // Reset an existing cluster manager and rebuild a hidden tile overlay.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mMap.clear();
            tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new CustomMapTileProvider(getActivity(), getResources())));
            // The overlay is visible only while the map type is none, which is the offline mode.
            // The two map setups call this method before changing the type and set the final
            // visibility afterwards.
            tileOverlay.setVisible(mMap.getMapType() == GoogleMap.MAP_TYPE_NONE);
        }

        mClusterManager = new ClusterManager<>(getActivity(), mMap);

        // Point the map's listeners at the listeners implemented by the cluster
        // manager and its renderer.

        if (activity.offlineMode)
            renderer = new ClusterRenderer(getActivity(), mMap, mClusterManager, mMap.getCameraPosition().zoom, 14.9f, this, activity);
        else
            renderer = new ClusterRenderer(getActivity(), mMap, mClusterManager, mMap.getCameraPosition().zoom, 17, this, activity);

        // The renderer receives the current zoom and a mode-dependent limit, 14.9 offline and 17
        // online. Both lie below the zoom caps of 16 and 18 that the two map setups set.
        mClusterManager.setRenderer(renderer);

        mClusterManager.setOnClusterItemClickListener(renderer);
        // Camera moves go to the renderer; camera idle goes to the cluster manager, which
        // reclusters when the camera stops.
        mMap.setOnCameraMoveListener(renderer);

        mMap.setOnCameraIdleListener(mClusterManager);

        // Marker taps go to the cluster manager, which passes item taps to the renderer set as its
        // item-click listener above.
        mMap.setOnMarkerClickListener(mClusterManager);

        // Add cluster items (markers) to the cluster manager.
        for (int i = 0; i < places.size(); i++) {
            // Items are added in list order. Duplicates in places become separate cluster items.
            PLACE_newer p = places.get(i);
            mClusterManager.addItem(p);
        }

    }

    /**
     * Reloads places from the database, starts the camera move, then rebuilds the clusters from
     * the new list.
     */
    public void showDefaultLocations() {

        places = getAllPlaces();
        Log.e("ttt", String.valueOf(places.size()));
        CameraUpdate cameraUpdate = null;
        // The saved position is read only when mapLastLat exists. The longitude and zoom keys then
        // fall back to "0" if missing, and all three are stored as strings.
        if (sp.contains("mapLastLat")) {
            double latitude = Double.valueOf(sp.getString("mapLastLat", "0"));
            double longitude = Double.valueOf(sp.getString("mapLastLon", "0"));
            float zoom = Float.valueOf(sp.getString("mapLastZoom", "0"));
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        } else {
            // Without a saved position, the camera goes to Mecca at zoom 12.
            LatLng mecca = new LatLng(21.422799, 39.8254477);
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(mecca, 12);
        }

        // The animation starts before the clusterer is rebuilt. The new cluster manager reclusters
        // once the camera becomes idle.
        mMap.animateCamera(cameraUpdate);
        setUpClusterer();
    }

    /**
     * Clears the current clusters and map shapes before the request is sent, so the map stays
     * empty if the request fails or finds no friends.
     */
    public void showFriendLocations() {

        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mMap.clear();
        }

        token Token = new token();
        // The string "null" is sent when no token is stored.
        Token.token = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "null");

        // Posts to the friend_location endpoint with immediate priority; the response arrives
        // through the listener below.
        AndroidNetworking.post(com.cymetra.haj.android.Constants.getRootUrl(requireContext(), "ab1/friend_location"))
                .addBodyParameter(Token)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("friends", response.toString());

                        try {

                            // Expects a "message" array whose objects carry name, pid and latlong
                            // fields.
                            JSONArray jsonArray = response.getJSONArray("message");
                            if (jsonArray != null) {
                                // Replaces the places list, so a later default rebuild reloads
                                // from the database rather than reusing these friends.
                                places = new ArrayList<PLACE_newer>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    PLACE_newer p = new PLACE_newer();
                                    p.setIcon(R.drawable.ic_other);
                                    p.setTitle(jsonArray.getJSONObject(i).getString("name"));
                                    p.setDescription(jsonArray.getJSONObject(i).getString("pid"));
                                    // Each friend becomes a cluster item with the generic icon,
                                    // the name as title and the pid as description.
                                    LatLng latLng = Convert.stringToLatlng(jsonArray.getJSONObject(i).getString("latlong"));
                                    p.setLatLong(latLng);
                                    places.add(p);
                                }
                                // Clusters are rebuilt only when at least one friend was parsed;
                                // an empty array shows the not-found toast.
                                if (places.size() > 0) {
                                    setUpClusterer();
                                    // Frames a fixed point at zoom 5 rather than the positions of
                                    // the friends themselves.
                                    LatLng latLng = new LatLng(32.599618, 44.013367);
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5));
                                } else {
                                    Toast.makeText(activity, getString(R.string.friends_not_found), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activity, getString(R.string.friends_not_found), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Parse failures are only printed. The map stays cleared, and places
                            // may hold the friends parsed so far without being drawn.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Errors are only logged, and the map stays cleared.
                        Log.i("friends", "error");
                        Log.i("friends", error.getErrorDetail());
                    }
                });
    }

    /**
     * Reads every row of the place table into a new list, with an icon chosen by the type text.
     * The cursor is closed before the list returns.
     */
    public List<PLACE_newer> getAllPlaces() {

        List<PLACE_newer> places = new ArrayList<>();
        HashMap<String, Integer> icons = new HashMap<>();
        icons.put("هتل", R.drawable.ic_hotel);
        icons.put("درمانگاه ایرانی", R.drawable.ic_clinic_ir);
        icons.put("درمانگاه عربستانی", R.drawable.ic_clinic_sa);
        icons.put("ایستگاه", R.drawable.ic_station);
        icons.put("خیام", R.drawable.ic_tent);
        icons.put("سرویس بهداشتی", R.drawable.ic_wc);

        // Columns are read by position: 0 id, 1 title, 2 "lat,lon" text, 3 type and 5 description.
        Cursor c = Database_haj.Companion.invoke(requireContext()).myDao().get_generic_form_cursor(new SimpleSQLiteQuery("select * from place"));
        while (c.moveToNext()) {
            PLACE_newer place = new PLACE_newer();
            place.setId(c.getInt(0));
            place.setTitle(c.getString(1));
            place.setType(c.getString(3));
            place.setDescription(c.getString(5));

            try {
                // The type text must match a key exactly. If setting the icon from it throws, the
                // fallback below retries with the spelling normalised.
                place.setIcon(icons.get(c.getString(3)));
            } catch (Exception ee) {
                // Arabic yeh is normalised to Persian yeh before the lookup
                if (c.getString(3).contains("\u064a")) {
                    String type = c.getString(3).replace("\u064a", "\u06cc");
                    // A type that is still unknown gets the generic icon.
                    Integer icon = icons.get(type);
                    place.setIcon(icon != null ? icon : R.drawable.ic_other);
                } else {
                    place.setIcon(R.drawable.ic_other);
                }
            }

            // Splits the coordinate text on commas. For example, "21.42,39.82" gives lat "21.42"
            // and lon "39.82"; text without a comma makes the index-1 read throw.
            String latLong = c.getString(2);
            String[] latLongDetail = latLong.split(",");
            place.setLat(latLongDetail[0]);
            place.setLon(latLongDetail[1]);
            places.add(place);
        }
        c.close();

        return places;
    }

    /**
     * Moves the camera straight to zoom 16 without adding a marker.
     */
    public void showPlace(double lat, double lon) {
        CameraUpdate d = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16);
        mMap.moveCamera(d);
    }

    //to serialize token
    private class token {
        /**
         * Its field name, token, is the key under which the value is sent when the object is added
         * as the request body.
         */
        public String token;
    }

}
