/*
 * Robolectric tests for the app's start and login flow. They cover splash routing by the stored
 * login step, the entry screen's two routes, login by credentials and by QR card, the staff
 * password step that starts the database download service, and the staff mobile-number step. All
 * tests share state through the "user" preferences file, read through sp(), and through the
 * inherited server object, whose received requests can be inspected. Each test seeds preferences,
 * builds screens with Robolectric.buildActivity(...).setup(), acts on their views, then checks the
 * next started activity or service and what was stored. For a staff member, "logStatus" moves from
 * unset through "password" and "number" to "logged", one value per screen passed.
 */
package com.cymetra.haj.android;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.widget.EditText;

import com.cymetra.haj.android.activities.Activity_splashScreen;
import com.cymetra.haj.android.activities.Activity_validateKargozarNumber;
import com.cymetra.haj.android.activities.Activity_validateKargozarPassword;
import com.cymetra.haj.android.activities.Activity_zaerCredentials;
import com.cymetra.haj.android.activities.Activity_zaerEntry;
import com.cymetra.haj.android.activities.CodeScanner;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.services.Service_downloadDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J6: the start, both logins and the staff password and mobile steps. */
public class LoginTest extends AppTestBase {

    /**
     * Opens the same "user" preferences file, in private mode 0, that the screens read and write,
     * so a test can seed a login step before building a screen and check it afterwards.
     */
    SharedPreferences sp() {
        return context.getSharedPreferences("user", 0);
    }

    @Test
    public void splashRoutesByStoredLogStatusAndStartsLocationService() {
        // Each row pairs a stored "logStatus" value with the class the splash must open. In the
        // first row the value is null, and putString with null removes the key, which models a
        // first launch with no login at all.
        String[][] routes = {{null, Activity_zaerEntry.class.getName()}, {"logged", MainActivity.class.getName()},
                {"number", Activity_validateKargozarNumber.class.getName()}, {"password", Activity_validateKargozarPassword.class.getName()}};
        for (String[] route : routes) {
            // commit() writes synchronously, so the splash built on the next line already sees
            // this value.
            sp().edit().putString("logStatus", route[0]).commit();
            Activity_splashScreen splash = Robolectric.buildActivity(Activity_splashScreen.class).setup().get();
            // Runs the main looper two seconds ahead so that routing posted with a delay has run
            // before the started intent is read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // only what the splash just built on that pass started.
            assertEquals(route[1], shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
        // The location service is checked once, after all four splashes. Each
        // getNextStartedService call consumes one started intent, so repeated polls walk past any
        // earlier services until the location service appears.
        waitFor(() -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return service != null && service.getComponent().getClassName().equals(LocationService.class.getName());
        });
    }

    @Test
    public void entryOpensCredentialsOrScannerWithCameraPermission() {
        // No camera permission is granted yet; the credentials button only needs to open the
        // credentials screen.
        Activity_zaerEntry entry = Robolectric.buildActivity(Activity_zaerEntry.class).setup().get();
        entry.findViewById(R.id.button_loginWithCredentials).performClick();
        assertEquals(Activity_zaerCredentials.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        // Camera permission is granted before a fresh entry screen is built, so the QR button is
        // exercised with the permission present.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        entry = Robolectric.buildActivity(Activity_zaerEntry.class).setup().get();
        entry.findViewById(R.id.button_loginWithQrCode).performClick();
        Intent scanner = shadowOf(entry).getNextStartedActivity();
        assertEquals(CodeScanner.class.getName(), scanner.getComponent().getClassName());
        // The scanner is opened with "register" set to true, the same extra that scan() sets by
        // hand further down.
        assertTrue(scanner.getBooleanExtra("register", false));
    }

    /**
     * Builds a new credentials screen, types both numbers, presses login and returns the screen so
     * the caller can read what it started or stored.
     */
    static Activity_zaerCredentials credentials(String national, String passport) {
        Activity_zaerCredentials a = Robolectric.buildActivity(Activity_zaerCredentials.class).setup().get();
        ((EditText) a.findViewById(R.id.edittext_nationalNumber)).setText(national);
        ((EditText) a.findViewById(R.id.edittext_passportNumber)).setText(passport);
        a.findViewById(R.id.button_login).performClick();
        return a;
    }

    @Test
    public void pilgrimLogsInWithNationalAndPassportNumbers() {
        Activity_zaerCredentials a = credentials("0012345678", "P1234567");
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("logged", sp().getString("logStatus", null));
        assertEquals("علي رضايي", sp().getString("name", null));
        // The stored id is the national number passed through ServerStandIn.aes, not the plain
        // digits.
        assertEquals(ServerStandIn.aes("0012345678"), sp().getString("id", null));
        assertTrue(context.getDatabasePath("Haj.db").exists());
        // The newest request the server received must be the registration call, and it must carry
        // a "plid" parameter.
        ServerStandIn.Request register = server.received.get(server.received.size() - 1);
        assertEquals("/h2/register", register.path);
        assertNotNull(register.params.get("plid"));
    }

    @Test
    public void wrongPassportIsRefusedAndStaffGoToPassword() {
        // With a wrong passport, the refusal toast is awaited, and "logStatus" must stay unset
        // because nothing was saved.
        credentials("0012345678", "WRONG");
        waitFor(() -> "authorization error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(sp().getString("logStatus", null));

        // A staff member's credentials lead to the password step instead of the main screen. The
        // role text and action category "1" are stored for the later steps.
        Activity_zaerCredentials staff = credentials("0034567890", "K1111111");
        assertEquals(Activity_validateKargozarPassword.class.getName(), nextStarted(staff).getComponent().getClassName());
        assertEquals("password", sp().getString("logStatus", null));
        assertEquals("کارگزار", sp().getString("rule", null));
        assertEquals("1", sp().getString("act_cat_id", null));
    }

    /**
     * Opens the scanner in register mode and hands the text straight to onQRCodeRead with an empty
     * array of corner points, so no camera frame is needed.
     */
    private CodeScanner scan(String text) {
        Intent intent = new Intent(context, CodeScanner.class).putExtra("register", true);
        CodeScanner scanner = Robolectric.buildActivity(CodeScanner.class, intent).setup().get();
        scanner.onQRCodeRead(text, new PointF[0]);
        return scanner;
    }

    @Test
    public void pilgrimLogsInWithQrCard() {
        // A valid card is the ten-digit number followed by ServerStandIn.publicHash of that same
        // number.
        CodeScanner scanner = scan("1000000002" + ServerStandIn.publicHash("1000000002"));
        assertEquals(MainActivity.class.getName(), nextStarted(scanner).getComponent().getClassName());
        assertEquals("logged", sp().getString("logStatus", null));
        assertEquals("زهرا محمدي", sp().getString("name", null));
    }

    @Test
    public void forgedCardIsRefusedAndStaffCardKeepsCategory() {
        // The number is valid but the suffix is not its hash, so the card must be refused with the
        // Persian error toast.
        CodeScanner forged = scan("1000000002abcdef");
        waitFor(() -> "اطلاعات وارد شده صحیح نمیباشد!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(forged.getSupportFragmentManager().findFragmentByTag("waiting")); // no waiting dialog is left over
        assertNull(sp().getString("logStatus", null));

        // A valid staff card also goes to the password step and keeps both the category and the
        // Medina order value.
        CodeScanner staff = scan("1000000003" + ServerStandIn.publicHash("1000000003"));
        assertEquals(Activity_validateKargozarPassword.class.getName(), nextStarted(staff).getComponent().getClassName());
        assertEquals("1", sp().getString("act_cat_id", null));
        assertEquals("قبل", sp().getString("medina_order", null));
    }

    /**
     * Seeds preferences as a staff member who has passed the credentials step and now waits at the
     * password step.
     */
    private void loggedInStaff() {
        sp().edit().putString("id", ServerStandIn.aes("0034567890")).putString("rule", "کارگزار")
                .putString("logStatus", "password").commit();
    }

    @Test
    public void staffPasswordDownloadsTheStaffDatabase() {
        loggedInStaff();
        ActivityController<Activity_validateKargozarPassword> c = Robolectric.buildActivity(Activity_validateKargozarPassword.class).setup();
        Activity_validateKargozarPassword a = c.get();
        ((EditText) a.findViewById(R.id.edittext_password)).setText("0000");
        // The first submit uses a wrong password and waits for its toast, before any service
        // binding exists.
        a.findViewById(R.id.button_submit).performClick();
        waitFor(() -> "رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));

        // The service as the system would run it, bound to the screen as bindService asks.
        Service_downloadDatabase service = Robolectric.buildService(Service_downloadDatabase.class).create().get();
        // Maps the download service's component to this instance's binder, so a bindService call
        // from the screen connects to the service built above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, Service_downloadDatabase.class), service.onBind(new Intent()));
        ((EditText) a.findViewById(R.id.edittext_password)).setText("1234");
        a.findViewById(R.id.button_submit).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda may capture
        // only effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(Service_downloadDatabase.class.getName()));
        // Robolectric does not run a started service by itself, so the captured start intent is
        // delivered to the bound instance by hand.
        service.onStartCommand(started[0], 0, 1);
        assertEquals(Activity_validateKargozarNumber.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("number", sp().getString("logStatus", null));
        // The downloaded database must hold two staff actions for category "1", the category
        // stored at login.
        assertEquals(2, Database_haj.Companion.invoke(context).myDao().get_all_kgz_actions("1").size());
    }

    @Test
    public void staffMobileNumberIsSavedUnsyncedOnlyWhenLongEnough() {
        loggedInStaff();
        Activity_validateKargozarNumber a = Robolectric.buildActivity(Activity_validateKargozarNumber.class).setup().get();
        EditText number = a.findViewById(R.id.edittext_phoneNumber);
        // "0912345" has only seven digits, so submitting it must start no screen.
        number.setText("0912345");
        a.findViewById(R.id.button_submit).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // The fourteen-digit international form is accepted; the number is then kept locally,
        // marked "UNSYNCED", under the plain national number.
        number.setText("00989121234567");
        a.findViewById(R.id.button_submit).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("logged", sp().getString("logStatus", null));
        assertEquals("00989121234567", Database_haj.Companion.invoke(context).myDao().get_phone("0034567890").getNumber());
        assertEquals("UNSYNCED", Database_haj.Companion.invoke(context).myDao().get_phone("0034567890").getSync_status());
    }
}
