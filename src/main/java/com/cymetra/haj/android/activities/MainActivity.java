package com.cymetra.haj.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.RegisterByPhone;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.friendRequest.GetFriendLocation;
import com.cymetra.haj.android.fragments.Fragment_TopMemories;
import com.cymetra.haj.android.fragments.Fragment_addMemory;
import com.cymetra.haj.android.fragments.Fragment_allMemories;
import com.cymetra.haj.android.fragments.Fragment_found;
import com.cymetra.haj.android.fragments.Fragment_foundThings;
import com.cymetra.haj.android.fragments.Fragment_friends;
import com.cymetra.haj.android.fragments.Fragment_home;
import com.cymetra.haj.android.fragments.Fragment_lost;
import com.cymetra.haj.android.fragments.Fragment_lostThings;
import com.cymetra.haj.android.fragments.Fragment_map;
import com.cymetra.haj.android.fragments.Fragment_myMemoriesCollection;
import com.cymetra.haj.android.fragments.Fragment_profile;
import com.cymetra.haj.android.fragments.Fragment_requests;
import com.cymetra.haj.android.fragments.Fragment_rss;
import com.cymetra.haj.android.interfaces.InterfaceSearchFragment;
import com.cymetra.haj.android.sampleClasses.PLACE_newer;
import com.cymetra.haj.android.util.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The main screen: the home tiles first, and a bar that swaps in the map, memories, lost and
 * found, news, friends and profile. Staff also get their way into the staff hub.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, InterfaceSearchFragment {

    public boolean isAtHome;
    /** Offline tiles are unpacked and the maps show them instead of the online map. */
    public boolean offlineMode;
    Fragment current;
    Fragment_myMemoriesCollection myMemories;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        File tiles = new File(getExternalFilesDir(null), "tiles");
        offlineMode = tiles.isDirectory() && tiles.list() != null && tiles.list().length > 0;
        for (int id : new int[]{R.id.button_home, R.id.button_map, R.id.button_topMemories, R.id.button_allMemories,
                R.id.button_myMemories, R.id.button_addMemory, R.id.button_lostThings, R.id.button_foundThings,
                R.id.button_news, R.id.button_friends, R.id.button_requests, R.id.button_friendsMap, R.id.button_profile, R.id.button_sos, R.id.button_staff})
            findViewById(id).setOnClickListener(this);
        int staff = "زائر".equals(getSharedPreferences("user", Context.MODE_PRIVATE).getString("rule", "زائر")) ? View.GONE : View.VISIBLE;
        findViewById(R.id.button_staff).setVisibility(staff);
        findViewById(R.id.button_sos).setVisibility(staff);
        if (getIntent().getBooleanExtra("hereForNavigation", false))
            showPlaceWithNavigation(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        else
            goHome();
    }

    private void show(Fragment fragment) {
        current = fragment;
        isAtHome = fragment instanceof Fragment_home;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainerMain, fragment).commitNow();
        if (offlineMode && (fragment instanceof Fragment_map || fragment instanceof Fragment_home)) {
            SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager()
                    .findFragmentById(fragment instanceof Fragment_map ? R.id.map : R.id.map6);
            if (map != null) map.getMapAsync((GoogleMap googleMap) -> {
                if (fragment instanceof Fragment_map) ((Fragment_map) fragment).setupOfflineMap();
                else ((Fragment_home) fragment).setupOfflineMap();
            });
        }
    }

    public void goHome() {
        show(new Fragment_home());
    }

    private Fragment_map showMap() {
        Fragment_map map = new Fragment_map();
        show(map);
        return map;
    }

    public void openAddMemoryForLostObjects() {
        show(new Fragment_lost());
    }

    public void openAddMemoryForFoundObjects() {
        show(new Fragment_found());
    }

    /** The map with this point as the destination; its navigate button routes there. */
    public void showPlaceWithNavigation(double lat, double lng) {
        Fragment_map map = new Fragment_map();
        map.hereForLocation = true;
        map.destination = new com.google.android.gms.maps.model.LatLng(lat, lng);
        show(map);
    }

    /** The map with the SOS calls that are not yet saved. */
    public void showSosCalls() {
        Fragment_map map = new Fragment_map();
        map.hereForSos = true;
        map.sosCalls = Database_haj.Companion.invoke(this).myDao().get_allSosCalls();
        show(map);
    }

    /** The map with the friends who share their location, and those of the older API's signed user. */
    public void showFriendsOnMap() {
        Fragment_map map = showMap();
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
            map.showFriendLocations();
            SignedUser old = new SchemaHelper(this).getCurrentUser();
            if (old != null)
                new GetFriendLocation(this, googleMap, new ArrayList<>(), new ArrayList<>()).execute(
                        Constants.DYNAMIC_IP(this) + Constants.FRIENDLOCATION, old.MeliCode, new MD5Hash().GET_PUBLIC_HASH(old.MeliCode));
        });
    }

    public void zoomToPlace(double lat, double lon) {
        if (current instanceof Fragment_map) ((Fragment_map) current).showPlace(lat, lon);
    }

    /** Only the places of this category stay on the map. */
    public void filter(String categoryTitle) {
        if (!(current instanceof Fragment_map)) return;
        Fragment_map map = (Fragment_map) current;
        List<PLACE_newer> all = map.getAllPlaces();
        map.places = new ArrayList<>();
        for (PLACE_newer p : all) if (categoryTitle.equals(p.getType())) map.places.add(p);
        map.setUpClusterer();
        map.mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(map.mMap.getCameraPosition().zoom));
        if (map.dialogCategories != null) map.dialogCategories.dismiss();
    }

    @Override
    public void selectPlace(PLACE_newer place) {
        if (current instanceof Fragment_map && ((Fragment_map) current).renderer != null)
            ((Fragment_map) current).renderer.onClusterItemClick(place);
        removeFragment();
        zoomToPlace(Double.valueOf(place.getLat()), Double.valueOf(place.getLon()));
    }

    @Override
    public void removeFragment() {
        if (!(current instanceof Fragment_map)) return;
        Fragment_map map = (Fragment_map) current;
        Fragment search = map.manager.findFragmentByTag("Search");
        if (search != null) map.manager.beginTransaction().remove(search).commit();
        map.fragmentIsRunning = false;
        map.cardContainer.setVisibility(map.destination != null ? View.VISIBLE : View.GONE);
        map.bottomContainer.setVisibility(View.VISIBLE);
        map.searchResultContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean needsToken = id == R.id.button_friends || id == R.id.button_requests || id == R.id.button_friendsMap
                || id == R.id.button_myMemories || id == R.id.button_addMemory;
        if (needsToken && getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null) == null) {
            startActivity(new Intent(this, RegisterByPhone.class));
            return;
        }
        switch (id) {
            case R.id.button_home: goHome(); break;
            case R.id.button_map: showMap(); break;
            case R.id.button_topMemories: show(new Fragment_TopMemories()); break;
            case R.id.button_allMemories: show(new Fragment_allMemories()); break;
            case R.id.button_myMemories:
                if (myMemories == null) myMemories = new Fragment_myMemoriesCollection();
                if (current == myMemories && myMemories.isAdded()) myMemories.refreshItems();
                else show(myMemories);
                break;
            case R.id.button_addMemory:
                Fragment_addMemory addMemory = new Fragment_addMemory();
                if (myMemories == null) myMemories = new Fragment_myMemoriesCollection();
                addMemory.myMemories = myMemories;
                show(addMemory);
                break;
            case R.id.button_lostThings: show(new Fragment_lostThings()); break;
            case R.id.button_foundThings: show(new Fragment_foundThings()); break;
            case R.id.button_news: show(new Fragment_rss()); break;
            case R.id.button_friends: show(new Fragment_friends()); break;
            case R.id.button_requests: show(new Fragment_requests()); break;
            case R.id.button_friendsMap: showFriendsOnMap(); break;
            case R.id.button_profile: show(new Fragment_profile()); break;
            case R.id.button_sos: showSosCalls(); break;
            case R.id.button_staff: startActivity(new Intent(this, Activity_avamel.class)); break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (current != null) current.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (isAtHome) super.onBackPressed();
        else goHome();
    }
}
