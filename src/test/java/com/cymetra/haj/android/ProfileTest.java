/*
 * Checks the profile screens, the older Details screen and LocationService against the test server
 * and the local database. Tests sign in with loginAs or signInOld, set up GPS through gps(), and
 * then read views or the intents an activity starts. Routes are verified through the lat extra of
 * the next started intent. People on the older API are addressed by ServerStandIn.aes of their
 * national id. The location test waits both for the server's stored fix and for the local queue to
 * empty.
 */
package com.cymetra.haj.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetra.haj.android.activities.Activity_profile;
import com.cymetra.haj.android.activities.Details;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.fragments.Fragment_map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42, J67-J70: profiles, the older details screen, its route and the background location upload. */
public class ProfileTest extends AppTestBase {

    @Test
    public void myProfileShowsIdentityAndNavigatesToMyHotel() {
        loginAs("0012345678", "زائر");
        // The Mecca hotel position is stored as a "lat,lng" string; its latitude becomes the map
        // destination asserted below.
        context.getSharedPreferences("user", 0).edit().putString("latlng_mecca", "21.4210,39.8260").commit();
        gps();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_profile).performClick();
        idle();
        assertEquals("0012345678", ((TextView) main.findViewById(R.id.textview_Nid)).getText().toString());
        main.findViewById(R.id.imagebutton_editPersonalInfo).performClick();
        assertFalse(main.findViewById(R.id.imagebutton_editPersonalInfo).isShown()); // in edit mode
        assertTrue(main.findViewById(R.id.group_clearButtons).isShown());
        main.findViewById(R.id.imagebutton_location_mecca).performClick();
        idle();
        // The map fragment replaces the profile in the main container, and its destination field
        // is read directly.
        Fragment_map map = (Fragment_map) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
        assertEquals(21.4210, map.destination.latitude, 1e-9);
    }

    @Test
    public void personProfileShowsHotelsAndCaravanContacts() {
        loginAs("0034567890", "کارگزار");
        gps();
        Activity_profile profile = Robolectric.buildActivity(Activity_profile.class, new Intent(context, Activity_profile.class).putExtra("id", "0012345678")).setup().get();
        waitFor(() -> "هتل دار الایمان".contentEquals(((TextView) profile.findViewById(R.id.textview_name_mecca)).getText()));
        assertEquals("محمد حسيني", ((TextView) profile.findViewById(R.id.textview_rouhaniName)).getText().toString());
        assertEquals("کريم صادقي", ((TextView) profile.findViewById(R.id.textview_managerName)).getText().toString());
        assertEquals("00989122345678", ((TextView) profile.findViewById(R.id.textview_phoneNumber)).getText().toString());
        profile.findViewById(R.id.imagebutton_deputyCall).performClick();
        // The call button starts an intent with a tel: URI, which the shadow records instead of
        // dialing.
        assertEquals("tel:00989120000099", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.imagebutton_location_mecca).performClick();
        Intent route = nextStarted(profile);
        assertTrue(route.getBooleanExtra("hereForNavigation", false));
        assertEquals(21.4210, route.getDoubleExtra("lat", 0), 1e-9);

        // someone without a Mecca hotel: that navigate button leads nowhere, and the screen stays
        com.cymetra.haj.android.database.Database_haj.Companion.invoke(context).myDao().execute_generic_query(
                new androidx.sqlite.db.SimpleSQLiteQuery("UPDATE person SET mecca_name='' WHERE id=?", new Object[]{"0023456789"}));
        // Built after the database update, so this profile loads an empty Mecca hotel name.
        Activity_profile other = Robolectric.buildActivity(Activity_profile.class, new Intent(context, Activity_profile.class).putExtra("id", "0023456789")).setup().get();
        waitFor(() -> "هتل المدینه".contentEquals(((TextView) other.findViewById(R.id.textview_name_medina)).getText()));
        other.findViewById(R.id.imagebutton_location_mecca).performClick();
        idle();
        // A null next activity means the navigate click started nothing.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void olderDetailsShowServerRowsAndRouteToMena() {
        signInOld("0023456789");
        // The older API identifies people by this aes form of the national id, which is passed as
        // the id extra.
        String ali = ServerStandIn.aes("0012345678");
        LocationManager lm = gps();
        Details details = Robolectric.buildActivity(Details.class, new Intent(context, Details.class).putExtra("id", ali)).setup().get();
        LinearLayout extra = details.findViewById(R.id.extraBox);
        // extraBox is filled only after the server rows arrive, so the wait guards the assertions
        // below.
        waitFor(() -> extra.getChildCount() > 0);
        assertEquals("0012345678", ((TextView) details.findViewById(R.id.melicode)).getText().toString());
        assertNoPlaceholderWords(details);
        details.findViewById(R.id.mena_map).performClick();
        // The fix is supplied after the click, and the route intent is read only afterwards.
        shadowOf(lm).simulateLocation(fix(21.42, 39.82));
        Intent route = nextStarted(details);
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(21.4130, route.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void olderDetailsShowOnlyTheDeputyOfThePersonsCaravan() {
        signInOld("0023456789");
        Details details = Robolectric.buildActivity(Details.class, new Intent(context, Details.class).putExtra("id", ServerStandIn.aes("0056789012"))).setup().get();
        waitFor(() -> "0056789012".contentEquals(((TextView) details.findViewById(R.id.melicode)).getText()));
        // No view with the deputyLn id is present for this person.
        assertNull(details.findViewById(R.id.deputyLn));
    }

    @Test
    public void locationServiceQueuesAndUploadsFixesOfTheSignedUser() {
        signInOld("0012345678");
        LocationManager lm = gps();
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        shadowOf(lm).simulateLocation(fix(21.4, 39.8));
        String ali = ServerStandIn.aes("0012345678");
        // The server stores fixes keyed by the aes id, with the value written as "lat,lng".
        waitFor(() -> "21.4,39.8".equals(server.oldApi.locations.get(ali)));
        // The fix is queued in the local SQLite store, and the queue must be empty once the upload
        // succeeds.
        waitFor(() -> new SchemaHelper(context).getLocations().isEmpty());
        service.onDestroy();
    }
}
