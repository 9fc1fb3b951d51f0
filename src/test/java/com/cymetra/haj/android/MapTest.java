/*
 * Robolectric tests for the main screen's home tiles and its map fragment: place markers and their
 * card, the category filter, place search, navigation from a profile, friends' locations, SOS
 * calls and the offline tile download. Most tests log in with loginAs, build a MainActivity
 * through main(), and open the map through map(). map() waits for the GoogleMap to have markers,
 * then zooms in so that grouped places show as single markers. titles() reads only visible
 * markers, so a count check reflects both the filter and the zoom. Tests read fragment fields such
 * as mMap, cardTitle, places and manager directly.
 */
package com.cymetra.haj.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.activities.Activity_downloadMaps;
import com.cymetra.haj.android.activities.Activity_food;
import com.cymetra.haj.android.activities.Activity_profile;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.fragments.Fragment_found;
import com.cymetra.haj.android.fragments.Fragment_home;
import com.cymetra.haj.android.fragments.Fragment_map;
import com.cymetra.haj.android.sampleClasses.SOS_CALL;
import com.cymetra.haj.android.services.Service_downloadTiles;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13-J16, J36, J46, J71: home, the places map, search, navigation, friends, SOS calls, offline tiles. */
public class MapTest extends AppTestBase {

    /**
     * Each call builds and sets up a new MainActivity, so a test that calls it twice gets two
     * separate screens.
     */
    MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the map with the map button, takes the fragment from the main container, waits until
     * the GoogleMap exists and holds markers, then zooms in near the first coordinates.
     */
    Fragment_map map(MainActivity main) {
        main.findViewById(R.id.button_map).performClick();
        Fragment_map map = (Fragment_map) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
        waitFor(() -> map.mMap != null && !map.mMap.getMarkers().isEmpty());
        // zoomed in as a user would, the places are no longer clustered
        map.mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(21.42, 39.83), 17));
        // Waits until one hotel marker is visible on its own, which shows that the zoom has split
        // the groups.
        waitFor(() -> titles(map).contains("هتل دار الایمان"));
        return map;
    }

    static List<String> titles(Fragment_map map) {
        List<String> out = new ArrayList<>();
        // Only visible markers count, so markers hidden by a filter or by grouping are left out of
        // the list.
        for (Marker m : map.mMap.getMarkers()) if (m.isVisible()) out.add(m.getTitle());
        return out;
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        loginAs("0012345678", "زائر");
        MainActivity main = main();
        // A newly built main screen starts on the home fragment.
        assertTrue(main.isAtHome);
        Fragment_home home = (Fragment_home) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
        home.getView().findViewById(R.id.containerC_food).performClick();
        assertEquals(Activity_food.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.getView().findViewById(R.id.containerC_barekat).performClick();
        // This tile opens a view intent carrying a web address, not an app screen, so its data
        // string is compared.
        assertEquals("http://barekat.haj.ir/", shadowOf(main).getNextStartedActivity().getDataString());
        home.getView().findViewById(R.id.containerC_found).performClick();
        // This tile replaces the fragment inside the main screen instead of starting an activity;
        // goHome is then expected to bring back the home state.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain) instanceof Fragment_found);
        main.goHome();
        assertTrue(main.isAtHome);
    }

    @Test
    public void placesMapShowsPlacesAndTheCardOfATappedOne() {
        loginAs("0012345678", "زائر");
        Fragment_map map = map(main());
        assertTrue(titles(map).containsAll(java.util.Arrays.asList("هتل دار الایمان", "خیام منا", "سرویس بهداشتی باب السلام")));
        // Clicks the marker whose title matches, which must fill the place card with that title
        // and make the card visible.
        for (Marker m : map.mMap.getMarkers())
            if ("خیام منا".equals(m.getTitle())) map.mMap.performMarkerClick(m);
        assertEquals("خیام منا", map.cardTitle.getText().toString());
        assertEquals(android.view.View.VISIBLE, map.cardContainer.getVisibility());
    }

    @Test
    public void categoryDialogFiltersTheMapByType() {
        loginAs("0012345678", "زائر");
        MainActivity main = main();
        Fragment_map map = map(main);
        // The location container opens the category dialog. filter is then called with a category
        // name, which must leave two hotel markers and close the dialog.
        main.findViewById(R.id.locationContainer).performClick();
        assertTrue(map.dialogCategories.isShowing());
        main.filter("هتل");
        waitFor(() -> titles(map).size() == 2);
        assertTrue(titles(map).containsAll(java.util.Arrays.asList("هتل دار الایمان", "هتل المدینه")));
        assertFalse(map.dialogCategories.isShowing());
    }

    @Test
    public void placeSearchFindsByNameAndZoomsToIt() {
        loginAs("0012345678", "زائر");
        MainActivity main = main();
        Fragment_map map = map(main);
        main.findViewById(R.id.searchContainer).performClick();
        // Lets the fragment transaction commit, so the search fragment can be found by its
        // "Search" tag.
        idle();
        androidx.fragment.app.Fragment search = map.manager.findFragmentByTag("Search");
        ((EditText) search.getView().findViewById(R.id.searchText)).setText("هتل");
        RecyclerView results = search.getView().findViewById(R.id.recyclerView);
        // Waits until the adapter holds the two matching hotels before the list is laid out.
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        // Measuring and laying the list out at 480 by 800 makes the RecyclerView create child
        // rows; without this getChildCount is 0 and no row can be clicked.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        for (int i = 0; i < results.getChildCount(); i++)
            if ("هتل المدینه".contentEquals(((android.widget.TextView) results.getChildAt(i).findViewById(R.id.cardTitle)).getText()))
                results.getChildAt(i).findViewById(R.id.cardContainer).performClick();
        idle();
        // After a result is chosen, the camera must centre within 0.001 degrees of latitude
        // 24.468, the search fragment must be gone, and the card must show that place.
        assertEquals(24.468, map.mMap.getCameraPosition().target.latitude, 0.001);
        assertEquals(null, map.manager.findFragmentByTag("Search"));
        assertTrue(map.cardContainer.isShown());
        assertEquals("هتل المدینه", map.cardTitle.getText().toString());
    }

    @Test
    public void navigationFromAProfileHotelShowsItAndOpensDirections() {
        loginAs("0034567890", "کارگزار");
        // Keeps the location manager so a GPS fix can be simulated after the navigate button is
        // pressed.
        LocationManager lm = gps();
        Activity_profile profile = Robolectric.buildActivity(Activity_profile.class, new Intent(context, Activity_profile.class).putExtra("id", "0012345678")).setup().get();
        waitFor(() -> "هتل المدینه".contentEquals(((android.widget.TextView) profile.findViewById(R.id.textview_name_medina)).getText()));
        profile.findViewById(R.id.imagebutton_location_medina).performClick();
        // Builds the main screen from the intent the profile started, so the map opens already
        // aimed at the profile's Medina hotel.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(profile)).setup().get();
        Fragment_map map = (Fragment_map) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
        waitFor(() -> map.mMap != null);
        // Runs the looper two seconds ahead so the camera move ends before its target is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(24.468, map.mMap.getCameraPosition().target.latitude, 0.001);
        assertTrue(map.navigate.isShown());
        map.navigate.performClick();
        // After navigate is pressed, the fix at 21.42, 39.82 becomes the start of the directions
        // intent, and the hotel's 24.468, 39.611 becomes the destination.
        shadowOf(lm).simulateLocation(fix(21.42, 39.82));
        Intent directions = nextStarted(main);
        assertEquals("http://maps.google.com/maps?saddr=21.42,39.82&daddr=24.468,39.611", directions.getDataString());
    }

    @Test
    public void friendsWhoShareTheirLocationAppearOnTheMap() {
        loginAs("0012345678", "زائر");
        MainActivity main = main();
        main.findViewById(R.id.button_friendsMap).performClick();
        Fragment_map map = (Fragment_map) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
        waitFor(() -> map.mMap != null && titles(map).contains("حسن کريمي"));
        // Exactly one place entry must exist, the one friend who shares a location.
        assertEquals(1, map.places.size());
    }

    @Test
    public void friendsOfTheOlderApiAreAddedToTheFriendsMap() {
        loginAs("0012345678", "زائر");
        signInOld("0012345678");
        String ali = backend.ServerStandIn.aes("0012345678"), reza = backend.ServerStandIn.aes("0056789012");
        // Gives the older API an access entry made of the second user's encrypted id, then ">",
        // then the first user's, so the first user may see the second.
        server.oldApi.access.add(reza + ">" + ali);
        MainActivity main = main();
        main.findViewById(R.id.button_friendsMap).performClick();
        Fragment_map map = (Fragment_map) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
        // A friend from the older API is recognised by a marker icon with hue 210.
        waitFor(() -> map.mMap != null && map.mMap.getMarkers().stream().anyMatch(m -> m.getIcon() != null && m.getIcon().hue == 210));
        idle();
        // A zoom above 10 means the camera moved in close enough to show the friend.
        assertTrue(map.mMap.getCameraPosition().zoom > 10); // close enough to see the friend
    }

    @Test
    public void staffSeeSosCallsAndSaveThem() {
        loginAs("0034567890", "کارگزار");
        // Inserts one SOS call with status "SYNCED", so the SOS map must show exactly one marker.
        Database_haj.Companion.invoke(context).myDao().insert_sos(new SOS_CALL("21.42", "39.82", "gps", "medical", "0012345678", 0, null, "SYNCED", 0));
        MainActivity main = main();
        main.findViewById(R.id.button_sos).performClick();
        Fragment_map map = (Fragment_map) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
        waitFor(() -> map.mMap != null && map.mMap.getMarkers().size() == 1);
        assertEquals("علي رضايي", ((android.widget.TextView) main.findViewById(R.id.textview_name)).getText().toString());
        main.findViewById(R.id.containerR_saved).performClick();
        // Reads the first stored call, or null when the list is empty. After tapping the saved
        // container, the stored list is expected to be empty.
        SOS_CALL saved = Database_haj.Companion.invoke(context).myDao().get_allSosCalls().isEmpty() ? null : Database_haj.Companion.invoke(context).myDao().get_allSosCalls().get(0);
        assertEquals(null, saved);
    }

    @Test
    public void offlineTilesDownloadAndUnpack() {
        loginAs("0012345678", "زائر");
        // Storage permission is granted before the download screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Service_downloadTiles service = Robolectric.buildService(Service_downloadTiles.class).create().get();
        // Maps the tile service's component to this instance's binder, so the screen's bindService
        // reaches it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, Service_downloadTiles.class), service.onBind(new Intent()));
        Activity_downloadMaps screen = Robolectric.buildActivity(Activity_downloadMaps.class).setup().get();
        screen.findViewById(R.id.containerL_download).performClick();
        // The start intent issued by the screen is handed to the service by hand, as Robolectric
        // does not run it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.onStartCommand(start, 0, 1);
        File tiles = new File(context.getExternalFilesDir(null), "tiles/14");
        // Unpacking is complete once the "tiles/14" folder exists and the zip file has been
        // deleted.
        waitFor(() -> tiles.isDirectory() && !new File(context.getExternalFilesDir(null), "tiles.zip").exists());
        // A main screen built after the download must report offline mode.
        assertTrue(main().offlineMode);
    }
}
