package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.ServerStandIn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in on a free local port and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ServerStandIn server;
    protected Context context;
    protected String base;

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn();
        base = "http://127.0.0.1:" + server.start(0) + "/";
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("user", 0).edit()
                .putString("baseApiUrl", base + "h2/")
                .putString("baseDownloadUrl", base)
                .putString("baseWebUrl", base)
                .commit();
    }

    @After
    public void stopServer() throws InterruptedException {
        // replies still under way land before the next test starts
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /** A person of the server stand-in as the logins leave them, with the phone registration's token too. */
    protected void loginAs(String national, String rule) {
        ServerStandIn.Person p = null;
        for (ServerStandIn.Person q : server.people) if (q.national.equals(national)) p = q;
        context.getSharedPreferences("user", 0).edit()
                .putString("id", ServerStandIn.aes(national)).putString("rule", rule).putString("logStatus", "logged")
                .putString("name", p.person.get("name").getAsString() + " " + p.person.get("family").getAsString())
                .putString("pg", p.person.get("pg").getAsString()).putString("act_cat_id", p.person.get("act_cat_id").getAsString())
                .putString("phone", p.phone).putString("token", server.friends.tokenFor(p.phone))
                .putBoolean("warnedForOfflineMaps", true).commit();
    }

    /** The older API: theme.so points at the stand-in and this person is its signed user. */
    protected void signInOld(String national) {
        com.cymetra.haj.android.database.SchemaHelper db = new com.cymetra.haj.android.database.SchemaHelper(context);
        db.executeQuery("UPDATE Variable SET API_IP = '" + base.substring(0, base.length() - 1) + "'");
        db.insertSignedUser(db.personInfoToSignedUser(db.getPerson(ServerStandIn.aes(national)), null));
    }

    /** Location permission granted and GPS on, as for the screens that need a fix. */
    protected android.location.LocationManager gps() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    protected static android.location.Location fix(double lat, double lon) {
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the given one started, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The view and all views below it, parents before children. */
    public static java.util.List<android.view.View> views(android.view.View root) {
        java.util.List<android.view.View> out = new java.util.ArrayList<>(java.util.Collections.singleton(root));
        for (int n = 0; n < out.size(); n++)
            if (out.get(n) instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) out.get(n)).getChildCount(); i++) out.add(((android.view.ViewGroup) out.get(n)).getChildAt(i));
        return out;
    }

    /** No text or hint on the screen is an English placeholder word (the labels are Persian), and no row's box is empty. */
    public static void assertNoPlaceholderWords(Activity screen) {
        for (android.view.View v : views(screen.getWindow().getDecorView())) {
            if (v instanceof android.widget.TextView && v.isShown())
                for (CharSequence s : new CharSequence[]{((android.widget.TextView) v).getText(), ((android.widget.TextView) v).getHint()})
                    if (s != null) assertFalse(s.toString(), s.toString().matches(".*[A-Za-z]{3,}.*"));
            if (v.getId() == R.id.cardContainer && v.isShown())
                assertTrue("empty box", views(v).stream().anyMatch(c -> c instanceof android.widget.TextView && c.isShown() && !((android.widget.TextView) c).getText().toString().trim().isEmpty()));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
