/*
 * Robolectric tests for the older and secondary screens. They cover the welcome and phone
 * registration flow, the older start screens and signup, personal-id and card logins through
 * helper screens that return results, web view pages, prayers with audio, the gallery and the
 * navigation drawer. They also cover the update download and installer, face registration and face
 * search, special permission, a login ended by the server, local person search, the older menu and
 * the SMS receiver. In the older flow the signed-in person lives in SchemaHelper's current user,
 * while the newer screens use the "user" preferences. Several tests run init classes with execute,
 * passing addresses built from base with its final character removed. Lists are laid out with
 * PostsTest.layout before their rows are read, and tap() clicks a row with a real touch pair.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.activities.AboutUsActivity;
import com.cymetra.haj.android.activities.Activity_food;
import com.cymetra.haj.android.activities.Activity_gallery;
import com.cymetra.haj.android.activities.Activity_help;
import com.cymetra.haj.android.activities.Activity_signup;
import com.cymetra.haj.android.activities.Activity_splashScreen;
import com.cymetra.haj.android.activities.Activity_welcome;
import com.cymetra.haj.android.activities.Activity_welcome2;
import com.cymetra.haj.android.activities.Activity_zaerEntry;
import com.cymetra.haj.android.activities.CartDetect;
import com.cymetra.haj.android.activities.Details;
import com.cymetra.haj.android.activities.InstallerActivity;
import com.cymetra.haj.android.activities.KickMessageActivity;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.activities.SpecialActivity;
import com.cymetra.haj.android.activities.activity_pray;
import com.cymetra.haj.android.activities.activity_single_pray;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.services.ServiceDownloadUpdate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import backend.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J12, J73, J74, J76-J96: web pages, prayers, gallery, drawer, updates and the older screens. */
public class OlderScreensTest extends AppTestBase {

    /**
     * Returns the class name of the next activity the screen started. The read removes that
     * intent, so a second call sees only a later start.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void welcomeStoresTheLanguageAndRegistersByPhone() {
        Activity_welcome welcome = Robolectric.buildActivity(Activity_welcome.class).setup().get();
        // Choosing the England container must store "en" as the language, and next must open phone
        // registration.
        welcome.findViewById(R.id.containerL_england).performClick();
        welcome.findViewById(R.id.button_next).performClick();
        assertEquals("en", context.getSharedPreferences("user", 0).getString("language", null));
        assertEquals(RegisterByPhone.class.getName(), started(welcome));

        RegisterByPhone register = Robolectric.buildActivity(RegisterByPhone.class).setup().get();
        ((EditText) register.findViewById(R.id.edittext_phoneNumber)).setText("00989122345678");
        // Sending the number must make the server record a code for it, which the test then reads
        // back.
        register.findViewById(R.id.button_send).performClick();
        waitFor(() -> server.friends.codes.containsKey("00989122345678"));
        ((EditText) register.findViewById(R.id.edittext_code)).setText("00000".equals(server.friends.codes.get("00989122345678")) ? "11111" : "00000");
        // The code typed just before was picked to differ from the server's: "11111" when the
        // server sent "00000", otherwise "00000". This submit must therefore fail with the
        // wrong-code toast.
        register.findViewById(R.id.button_submit).performClick();
        waitFor(() -> "کد اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.edittext_code)).setText(server.friends.codes.get("00989122345678"));
        // With the server's own code, the screen opens the main screen and stores the server's
        // token for that number.
        register.findViewById(R.id.button_submit).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertEquals(server.friends.tokenFor("00989122345678"), context.getSharedPreferences("user", 0).getString("token", null));
        // A successful registration leaves "lastCodeReceived" at 3.
        assertEquals(3, context.getSharedPreferences("user", 0).getInt("lastCodeReceived", 0));
    }

    @Test
    public void oldStartScreensRouteOn() {
        // With "lastCodeReceived" already at 2, the welcome screen goes straight to signup without
        // waiting for a click.
        context.getSharedPreferences("user", 0).edit().putInt("lastCodeReceived", 2).commit();
        Activity_welcome welcome = Robolectric.buildActivity(Activity_welcome.class).setup().get();
        assertEquals(Activity_signup.class.getName(), started(welcome));
        Activity_welcome2 second = Robolectric.buildActivity(Activity_welcome2.class).setup().get();
        second.findViewById(R.id.button_loginAsZaer).performClick();
        assertEquals(Activity_zaerEntry.class.getName(), started(second));
        Activity_signup signup = Robolectric.buildActivity(Activity_signup.class).setup().get();
        // Clicking male and then female must leave male unchecked and the static "gender" field
        // set to "female".
        signup.findViewById(R.id.male).performClick();
        signup.findViewById(R.id.female).performClick();
        assertFalse(((android.widget.RadioButton) signup.findViewById(R.id.male)).isChecked());
        assertEquals("female", org.robolectric.util.ReflectionHelpers.getStaticField(Activity_signup.class, "gender"));
        // The phone number is seeded so that the signup profile reaches the server under it, with
        // the typed name.
        context.getSharedPreferences("user", 0).edit().putString("phone", "00989122345678").commit();
        ((EditText) signup.findViewById(R.id.edittext_name)).setText("زهرا");
        signup.findViewById(R.id.button_next).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(signup).getComponent().getClassName());
        assertEquals("زهرا", server.pages.profiles.get("00989122345678").get("name"));
        // These three screens are only checked to build and set up a content view.
        assertNotNull(Robolectric.buildActivity(ReceiveCode.class).setup().get().findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(com.cymetra.haj.android.activities.Activity_mobileVerification.class).setup().get().findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(com.cymetra.haj.android.activities.Activity_mainpage.class).setup().get().findViewById(android.R.id.content));
    }

    @Test
    public void personalIdAndCardLoginsSignInAndAnswerLoginOptions() {
        LoginOptions options = Robolectric.buildActivity(LoginOptions.class).setup().get();
        options.findViewById(R.id.PID).performClick();
        // The personal-id button starts a helper for a result. Its intent both builds the helper
        // and is used later to hand the result back.
        Intent pid = shadowOf(options).getNextStartedActivityForResult().intent;
        PIDHelp help = Robolectric.buildActivity(PIDHelp.class, pid).setup().get();
        ((EditText) help.findViewById(R.id.edittext_nationalNumber)).setText("0099999999");
        // An unknown national number must give the not-found toast.
        help.findViewById(R.id.button_login).performClick();
        waitFor(() -> "زائری پیدا نشد".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) help.findViewById(R.id.edittext_nationalNumber)).setText("0012345678");
        help.findViewById(R.id.button_login).performClick();
        // A known number makes the helper finish with "status" true and store the encrypted number
        // as the current user.
        waitFor(help::isFinishing);
        assertTrue(shadowOf(help).getResultIntent().getBooleanExtra("status", false));
        assertEquals(ServerStandIn.aes("0012345678"), new SchemaHelper(context).getCurrentUser().MeliCode);
        // Returning the helper's result to the options screen must make it finish.
        shadowOf(options).receiveResult(pid, Activity.RESULT_OK, shadowOf(help).getResultIntent());
        assertTrue(options.isFinishing());

        // the card: a scanned person of theme.so is signed in the same way
        QRHelp qr = Robolectric.buildActivity(QRHelp.class).setup().get();
        qr.findViewById(R.id.getRegisterCode).performClick();
        // The scan started for a result is answered with an "id" extra holding an encrypted
        // number. The card helper must then sign that person in and finish with "status" true.
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("id", ServerStandIn.aes("0023456789")));
        waitFor(qr::isFinishing);
        assertTrue(shadowOf(qr).getResultIntent().getBooleanExtra("status", false));
        assertEquals(ServerStandIn.aes("0023456789"), new SchemaHelper(context).getCurrentUser().MeliCode);
    }

    @Test
    public void webPagesLoadTheAddressesOfTheSettings() {
        loginAs("0012345678", "زائر");
        OnlineSupport support = Robolectric.buildActivity(OnlineSupport.class).setup().get();
        // The support page's address starts with the base, "support?token=" and the plain national
        // number, and this screen has no drawer.
        assertTrue(shadowOf((WebView) support.findViewById(R.id.SupportWebView)).getLastLoadedUrl().startsWith(base + "support?token=0012345678"));
        assertNull(support.findViewById(R.id.navigationDrawer));
        Activity_food food = Robolectric.buildActivity(Activity_food.class).setup().get();
        assertEquals(base + "portal/contents/food", shadowOf((WebView) food.findViewById(R.id.SupportWebView)).getLastLoadedUrl());
        Activity_poll poll = Robolectric.buildActivity(Activity_poll.class).setup().get();
        assertEquals(base + "portal/poll?pid=0012345678", shadowOf((WebView) poll.findViewById(R.id.poll)).getLastLoadedUrl());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The about page is loaded as data through loadDataWithBaseURL, so its content is checked
        // instead of an address.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("زائریار"));
        com.cymetra.haj.android.activities.activity_radio radio = Robolectric.buildActivity(com.cymetra.haj.android.activities.activity_radio.class).setup().get();
        assertTrue(shadowOf((WebView) radio.findViewById(R.id.SupportWebView)).getLastLoadedUrl().contains("player.iranseda.ir"));
        // A top of 0 means the menu button sits at the very top of its parent.
        assertEquals(0, radio.findViewById(R.id.imagebutton_navigation).getTop()); // the menu button on top, as on the other screens
    }

    @Test
    public void prayersListTheirTitlesAndShowTheText() {
        activity_pray pray = Robolectric.buildActivity(activity_pray.class).setup().get();
        RecyclerView list = pray.findViewById(R.id.prayRecycleView);
        PostsTest.layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Clicking the card in the second row must open the single-prayer screen with the text
        // shown below.
        list.getChildAt(1).findViewById(R.id.card).performClick();
        Intent open = shadowOf(pray).getNextStartedActivity();
        activity_single_pray single = Robolectric.buildActivity(activity_single_pray.class, open).setup().get();
        assertTrue(((TextView) single.findViewById(R.id.prayText)).getText().toString().startsWith("السلام علیکم یا اهل بیت"));
        // Registers a 1000 ms media item with no preparation delay for the recitation address, so
        // the shadow media player accepts it as a data source.
        String recitation = base + "data/arb1/z/2.mp3";
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(recitation),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        single.findViewById(R.id.play_stop).performClick();
        // The player is a field of the screen and is read by reflection, then checked to hold the
        // recitation address.
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(single, "mediaPlayer");
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(recitation), shadowOf(player).getDataSource());
    }

    @Test
    public void galleryOpensAndClosesAnImage() {
        Activity_gallery gallery = Robolectric.buildActivity(Activity_gallery.class).setup().get();
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        PostsTest.layout(list);
        // The gallery lists 22 images, and more than one row must be laid out for the later click.
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 1);
        // The close button stays hidden until an image is opened. Closing must set the detail
        // container to GONE.
        assertFalse(gallery.findViewById(R.id.imagebutton_close).isShown());
        assertNoPlaceholderWords(gallery);
        list.getChildAt(0).findViewById(R.id.parent).performClick();
        assertTrue(gallery.findViewById(R.id.imagebutton_close).isShown());
        gallery.findViewById(R.id.imagebutton_close).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.containerC_detailParent).getVisibility());
    }

    /**
     * Sends a down and an up event 50 ms apart at the centre of the given laid-out row, then idles
     * so the click handling runs. row is a child index, not an adapter position.
     */
    static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void drawerListsItsRowsShowsTheUserAndRoutesThem() {
        loginAs("0012345678", "زائر");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        RecyclerView rows = about.findViewById(R.id.recyclerViewNavigation);
        PostsTest.layout(rows);
        // The drawer has 8 rows, and its header shows the logged-in name.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals("علي رضايي", ((TextView) about.findViewById(R.id.textview_name)).getText().toString());
        about.findViewById(R.id.imagebutton_navigation).performClick();
        // Running one second of looper time and then computeScroll on every view from views() ends
        // the drawer's slide, so rows.isShown() can become true.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        for (View v : views(about.getWindow().getDecorView())) v.computeScroll(); // the drawer's slide ends, as on a drawn frame
        assertTrue(rows.isShown());
        assertNoPlaceholderWords(about);
        // Waits until the avatar image has been saved as a non-empty file in the external files
        // folder.
        waitFor(() -> new File(context.getExternalFilesDir(null), "avatar").length() > 0);
        tap(rows, 1);
        assertEquals(Activity_help.class.getName(), started(about));
        // Row 3 first opens a browser on the APK address. Once the server's version is set to 1,
        // the same row must show the latest-version toast instead.
        tap(rows, 3);
        Intent browser = nextStarted(about);
        assertEquals(base + "zaeryar.apk", browser.getDataString());
        server.pages.version = 1;
        tap(rows, 3);
        waitFor(() -> context.getString(R.string.youHaveLatestVersion).equals(ShadowToast.getTextOfLatestToast()));
        // Row 4 opens a confirmation dialog. Pressing its positive button logs out: the splash
        // starts and "id" is removed from preferences.
        tap(rows, 4);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity_splashScreen.class.getName(), started(about));
        assertFalse(context.getSharedPreferences("user", 0).contains("id"));
        com.telrovio.library.fragments.Fragment_NavigationDrawer drawer = (com.telrovio.library.fragments.Fragment_NavigationDrawer) about.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.telrovio.library.fragments.Fragment_NavigationDrawer).findFirst().get();
        // setDetails with a null first argument must still show the number and must delete the
        // saved avatar file.
        drawer.setDetails(null, "علي رضايي", "09121234567");
        assertEquals("09121234567", ((TextView) drawer.getView().findViewById(R.id.textview_number)).getText().toString());
        assertFalse(new File(context.getExternalFilesDir(null), "avatar").exists());
    }

    @Test
    public void oldDrawerScreenListsTheDrawerRows() {
        com.cymetra.haj.android.activities.Activity_prerequisites page = Robolectric.buildActivity(com.cymetra.haj.android.activities.Activity_prerequisites.class).setup().get();
        RecyclerView rows = page.findViewById(R.id.recyclerViewNavigation);
        PostsTest.layout(rows);
        assertEquals(8, rows.getAdapter().getItemCount());
        // In the older drawer screen, row 2 opens the about screen.
        tap(rows, 2);
        assertEquals(AboutUsActivity.class.getName(), started(page));
    }

    @Test
    public void updateDownloadsTheApkForTheInstaller() {
        // The start intent carries the title, description and address that the update service
        // reads.
        Intent start = new Intent(context, ServiceDownloadUpdate.class).putExtra("title", "به روز رسانی").putExtra("description", "نسخه ۲").putExtra("url", base + "zaeryar.apk");
        Robolectric.buildService(ServiceDownloadUpdate.class, start).create().startCommand(0, 1);
        // Success means the downloaded APK appears, not empty, in the cache folder under this
        // name.
        File apk = new File(context.getCacheDir(), "zaeryar_upd.apk");
        waitFor(() -> apk.length() > 0);
        // a download that fails ends the service too
        ServiceDownloadUpdate failed = Robolectric.buildService(ServiceDownloadUpdate.class, new Intent(start).putExtra("url", base + "no-such.apk")).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(failed).isStoppedBySelf());
        InstallerActivity installer = Robolectric.buildActivity(InstallerActivity.class).setup().get();
        // The installer screen must start an intent typed as an Android package archive.
        Intent install = shadowOf(installer).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void faceRegisterSearchAndLocalSearchFindPeople() throws Exception {
        signInOld("0012345678");
        String ali = ServerStandIn.aes("0012345678");
        byte[] face = {1, 2, 3, 4, 5};
        // A main screen is built and set up before the current user is read.
        Robolectric.buildActivity(MainActivity.class).setup();
        com.cymetra.haj.android.database.SignedUser me = new SchemaHelper(context).getCurrentUser();
        me.Image = face;
        UploadStatus status = new UploadStatus();
        // Removing base's final character avoids a doubled slash before "/api/register". Success
        // is the server holding a face for the encrypted id.
        new PostSignedUser.init(status, me, context).execute(base.substring(0, base.length() - 1) + "/api/register", "jpg");
        waitFor(() -> server.oldApi.faces.containsKey(ali));

        Activity host = Robolectric.buildActivity(QRHelp.class).setup().get();
        // A face search is sent with the encrypted id and its public hash. Its results screen is
        // started with type "face_search" and must list one person.
        new PostData.init(new ByteArrayInputStream(face), host, null).execute(base.substring(0, base.length() - 1) + "/api/face_search", "jpg", ali, ServerStandIn.publicHash(ali));
        Intent results = nextStarted(host);
        assertEquals("face_search", results.getStringExtra("type"));
        LocalSearchResult list = Robolectric.buildActivity(LocalSearchResult.class, results).setup().get();
        ListView people = list.findViewById(R.id.listOfPerson);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);

        CartDetect cart = Robolectric.buildActivity(CartDetect.class).setup().get();
        // button2 on the card screen must open the details screen.
        cart.findViewById(R.id.button2).performClick();
        assertEquals(Details.class.getName(), started(cart));
    }

    @Test
    public void serverEndsALoginAndSpecialPagesNeedPermission() throws Exception {
        signInOld("0034567890");
        Activity host = Robolectric.buildActivity(CartDetect.class).setup().get();
        String hasan = ServerStandIn.aes("0034567890");
        // A special-permission request for the staff id must open the special screen.
        new GetSpecialPermission.init(host).execute(base.substring(0, base.length() - 1) + "/api/special", hasan, ServerStandIn.publicHash(hasan));
        assertEquals(SpecialActivity.class.getName(), nextStarted(host).getComponent().getClassName());

        com.cymetra.haj.android.database.SignedUser me = new SchemaHelper(context).getCurrentUser();
        // Registering a different encrypted number with an image must make the server end the
        // login and open the kick screen.
        me.MeliCode = ServerStandIn.aes("0000000000");
        me.Image = new byte[]{9};
        new PostSignedUser.init(new UploadStatus(), me, context).execute(base.substring(0, base.length() - 1) + "/api/register", "jpg");
        Intent[] kicked = new Intent[1];
        // The kick screen is looked for on the application, because PostSignedUser was given the
        // context and not an activity. The array keeps the found intent for the checks below.
        waitFor(() -> (kicked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(KickMessageActivity.class.getName(), kicked[0].getComponent().getClassName());
        KickMessageActivity kick = Robolectric.buildActivity(KickMessageActivity.class).setup().get();
        // The kick screen's next button must lead back to the splash.
        kick.findViewById(R.id.button_next).performClick();
        assertEquals(Activity_splashScreen.class.getName(), started(kick));
    }

    @Test
    public void localSearchListsMatchingPeopleOfTheOlderDatabase() {
        // Only the family name is set, so the local search matches on it alone and must find one
        // person.
        com.cymetra.haj.android.database.PersonInfo input = new com.cymetra.haj.android.database.PersonInfo();
        input.Family = "محمدی";
        LocalSearchResult list = Robolectric.buildActivity(LocalSearchResult.class,
                new Intent(context, LocalSearchResult.class).putExtra("type", "local_search").putExtra("input", input)).setup().get();
        ListView people = list.findViewById(R.id.listOfPerson);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, without laying out the list, to read its
        // number field.
        View row = people.getAdapter().getView(0, null, people);
        assertTrue(((TextView) row.findViewById(R.id.melicode)).getText().toString().contains("0023456789"));
    }

    @Test
    public void olderMenuRoutesItsItems() {
        signInOld("0012345678");
        SchemaHelper db = new SchemaHelper(context);
        com.cymetra.haj.android.database.SignedUser me = db.getCurrentUser();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 4 by 4 PNG is saved as the current user's image, so the menu header's picture view
        // gets a drawable.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        me.Image = png.toByteArray();
        db.insertSignedUser(me);
        CartDetect cart = Robolectric.buildActivity(CartDetect.class).setup().get();
        com.google.android.material.navigation.NavigationView menu = cart.findViewById(R.id.main_navigation);
        // The header must show the plain national number once "+" characters are removed.
        assertEquals("0012345678", ((TextView) menu.getHeaderView(0).findViewById(R.id.melicode)).getText().toString().replace("+", ""));
        assertNotNull(((android.widget.ImageView) menu.getHeaderView(0).findViewById(R.id.profilePicture)).getDrawable());
        // performIdentifierAction runs the menu item's handler without opening the menu; each item
        // must start its screen.
        menu.getMenu().performIdentifierAction(R.id.emergency_help, 0);
        assertEquals(com.cymetra.haj.android.activities.Activity_sendSos.class.getName(), started(cart));
        menu.getMenu().performIdentifierAction(R.id.request_list, 0);
        assertEquals(com.cymetra.haj.android.activities.friendshipRequests.class.getName(), started(cart));
    }

    @Test
    public void smsReceiverIsRegistered() {
        // The SMS_RECEIVED action must have a receiver registered for it in the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")));
    }
}
