/*
 * Drives the friends, requests, SOS and emergency screens under Robolectric against the local test
 * server from AppTestBase, and checks the server's recorded state, such as codes, friends, shares
 * and sosCalls, as well as the screens. Replies arrive on other threads, so each check that
 * depends on one goes through waitFor, which pumps the main looper until the condition holds or
 * fifteen seconds pass.
 */
package com.cymetra.haj.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.activities.Activity_emergencyCalls;
import com.cymetra.haj.android.activities.Activity_sendSos;
import com.cymetra.haj.android.activities.Details;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.activities.friendshipRequests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32-J35, J37-J40, J42-J45: friends and requests, location sharing, SOS and emergency numbers. */
public class FriendsTest extends AppTestBase {
    /**
     * Phone numbers as the server keys its codes, friends and shares; a pair written "A>B" in
     * those sets has a direction, so ZAHRA>ALI and ALI>ZAHRA are different records.
     */
    static final String ALI = "00989122345678", ZAHRA = "00989123456789", HASAN = "00989124567890", REZA = "00989126789012";

    /**
     * Opens a tab with its button and waits until the adapter reports exactly rows items, so a
     * list with more or fewer rows times out; the layout call comes before any getChildAt on the
     * result.
     */
    RecyclerView list(MainActivity main, int button, int id, int rows) {
        main.findViewById(button).performClick();
        RecyclerView list = main.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        PostsTest.layout(list);
        return list;
    }

    /**
     * Full path for a phone not yet registered: a real login, then the friends button leads to
     * RegisterByPhone, the code the server made for ALI is typed back, and a fresh MainActivity
     * shows one friend row whose share icon is built from ic_location_sharing.
     */
    @Test
    public void afterALoginFriendsRegisterThePhoneAndListItsFriends() {
        nextStarted(LoginTest.credentials("0012345678", "P1234567"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_friends).performClick();
        assertEquals(RegisterByPhone.class.getName(), nextStarted(main).getComponent().getClassName());
        RegisterByPhone register = Robolectric.buildActivity(RegisterByPhone.class).setup().get();
        ((EditText) register.findViewById(R.id.edittext_phoneNumber)).setText(ALI);
        register.findViewById(R.id.button_send).performClick();
        waitFor(() -> server.friends.codes.containsKey(ALI));
        ((EditText) register.findViewById(R.id.edittext_code)).setText(server.friends.codes.get(ALI));
        register.findViewById(R.id.button_submit).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());

        RecyclerView friends = list(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.button_friends, R.id.recyclerView1, 1);
        assertEquals("حسن کريمي", ((TextView) friends.getChildAt(0).findViewById(R.id.textview_name)).getText().toString());
        assertTrue(friends.getChildAt(0).findViewById(R.id.share).isShown());
        assertEquals(R.drawable.ic_location_sharing, shadowOf(((android.widget.ImageView) friends.getChildAt(0).findViewById(R.id.share)).getDrawable()).getCreatedFromResId());
    }

    /** The list reloads after an answer; it is left only after that. */
    void reloaded() {
        // The last request the server received must be the list reload, so the row views read
        // afterwards come from the answered state.
        waitFor(() -> server.received.get(server.received.size() - 1).path.endsWith("get_all_request"));
        idle();
    }

    /** Zahra's row in a freshly opened requests list (three requests). */
    View zahraRequest(MainActivity main) {
        // The row is picked by its number text rather than by position, so the search does not
        // depend on the order of the three rows.
        RecyclerView requests = list(main, R.id.button_requests, R.id.recyclerView2, 3);
        for (int i = 0; i < requests.getChildCount(); i++)
            if (((TextView) requests.getChildAt(i).findViewById(R.id.textview_number)).getText().toString().equals("09123456789")) return requests.getChildAt(i);
        throw new AssertionError("no request from 09123456789");
    }

    /**
     * Each step takes a fresh row from zahraRequest after the reload instead of reusing the
     * earlier view, and the location box starts hidden until acceptance.
     */
    @Test
    public void requestsAreAcceptedSharedAndDeclined() {
        loginAs("0012345678", "زائر");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View zahra = zahraRequest(main);
        assertEquals(View.GONE, zahra.findViewById(R.id.access_location).getVisibility());
        ((CheckBox) zahra.findViewById(R.id.in_rel)).setChecked(true);
        // Accepting records the friendship as ZAHRA>ALI, the requester first.
        waitFor(() -> server.friends.friends.contains(ZAHRA + ">" + ALI));
        reloaded();

        ((CheckBox) zahraRequest(main).findViewById(R.id.access_location)).setChecked(true);
        // Sharing goes the other way, ALI>ZAHRA, from the accepting user to the requester;
        // unchecking in_rel later removes both records.
        waitFor(() -> server.friends.shares.contains(ALI + ">" + ZAHRA));
        reloaded();

        ((CheckBox) zahraRequest(main).findViewById(R.id.in_rel)).setChecked(false);
        waitFor(() -> !server.friends.friends.contains(ZAHRA + ">" + ALI));
        assertFalse(server.friends.shares.contains(ALI + ">" + ZAHRA));
    }

    /**
     * Calls the server's handlers directly, without a screen: answering with t "2" about another
     * number gives status 1, and listing friends from a request without a token gives status 3.
     */
    @Test
    public void aStrangerCannotBeAccepted() {
        loginAs("0012345678", "زائر");
        assertEquals(1, server.friends.request(request("2", "00989125678901")).get("status").getAsInt());
        assertEquals(3, server.friends.getFriends(request(null, null)).get("status").getAsInt());
    }

    /**
     * With t null no params are set at all, giving a request with no token, t or rel; otherwise
     * the token is ALI's.
     */
    ServerStandIn.Request request(String t, String rel) {
        ServerStandIn.Request r = new ServerStandIn.Request();
        if (t != null) {
            r.params.put("token", server.friends.tokenFor(ALI));
            r.params.put("t", t);
            r.params.put("rel", rel);
        }
        return r;
    }

    @Test
    public void sosReachesTheServerOnlineAndTheSmsAppOffline() {
        loginAs("0012345678", "زائر");
        LocationManager lm = gps();
        Activity_sendSos sos = Robolectric.buildActivity(Activity_sendSos.class).setup().get();
        assertNoPlaceholderWords(sos);
        // The click only asks for a fix; the SOS is sent once simulateLocation delivers it, so the
        // order click then fix matters.
        sos.findViewById(R.id.button_medicalSOS).performClick();
        shadowOf(lm).simulateLocation(fix(21.42, 39.82));
        waitFor(() -> server.friends.sosCalls.size() == 1);
        assertEquals(21.42, server.friends.sosCalls.get(0).get("x").getAsDouble(), 1e-9);
        assertEquals("0012345678", server.friends.sosCalls.get(0).get("national_number").getAsString());

        // online, but the server cannot be reached: the SMS app gets the call
        context.getSharedPreferences("user", 0).edit().putString("baseApiUrl", "http://127.0.0.1:1/h2/").commit();
        // Port 1 refuses the connection, so this SOS falls back to an SMS intent whose body joins
        // the prefix, aes of the national code and lat,lon.
        sos.findViewById(R.id.button_medicalSOS).performClick();
        shadowOf(lm).simulateLocation(fix(21.42, 39.82));
        assertEquals("h2:" + ServerStandIn.aes("0012345678") + ":21.42,39.82", nextStarted(sos).getStringExtra("sms_body"));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both network infos cleared the app sees no connection, so the lost SOS goes to SMS
        // without trying the server, which the unchanged call count of 1 confirms.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        sos.findViewById(R.id.button_lostSOS).performClick();
        shadowOf(lm).simulateLocation(fix(21.43, 39.83));
        Intent sms = nextStarted(sos);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The lost button uses prefix h1 where the medical one used h2, with the same id and the
        // new coordinates.
        assertEquals("h1:" + ServerStandIn.aes("0012345678") + ":21.43,39.83", sms.getStringExtra("sms_body"));
        assertEquals(1, server.friends.sosCalls.size());
    }

    @Test
    public void sosSyncSharesMyLocationWithCheckedFriends() {
        loginAs("0012345678", "زائر");
        Activity_sendSos sos = Robolectric.buildActivity(Activity_sendSos.class).setup().get();
        sos.findViewById(R.id.imageButton_sync).performClick();
        com.cymetra.haj.android.dialog.Dialog_sync dialog = (com.cymetra.haj.android.dialog.Dialog_sync) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) views(dialog.getWindow().getDecorView()).stream().filter(v -> v instanceof RecyclerView).findFirst().get();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        PostsTest.layout(rows);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox_sync)).setChecked(true);
        assertEquals(1, dialog.requestsCount);
        ((android.widget.Button) ((android.view.ViewGroup) rows.getParent()).getChildAt(1)).performClick();
        waitFor(() -> server.friends.shares.contains(ALI + ">" + HASAN));
    }

    @Test
    public void emergencyNumbersOpenTheDialer() {
        Activity_emergencyCalls calls = Robolectric.buildActivity(Activity_emergencyCalls.class).setup().get();
        RecyclerView list = calls.findViewById(R.id.recyclerView);
        PostsTest.layout(list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(5, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.parent).performClick();
        Intent dial = shadowOf(calls).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString().startsWith("tel:"));
    }

    @Test
    public void olderRequestsAreSentListedAndAnswered() {
        String ali = ServerStandIn.aes("0012345678"), zahra = ServerStandIn.aes("0023456789");
        signInOld("0023456789");
        // the server refuses a request to someone it does not know, and the screen says so
        Details manager = Robolectric.buildActivity(Details.class, new Intent(context, Details.class).putExtra("id", ServerStandIn.aes("0067890123"))).setup().get();
        manager.findViewById(R.id.request).performClick();
        waitFor(() -> "خطایی رخ داد مجدد امتحان کنید".equals(ShadowToast.getTextOfLatestToast()));

        Details details = Robolectric.buildActivity(Details.class, new Intent(context, Details.class).putExtra("id", ali)).setup().get();
        waitFor(() -> "علی رضایی".contentEquals(((TextView) details.findViewById(R.id.name)).getText()));
        details.findViewById(R.id.request).performClick();
        waitFor(() -> server.oldApi.requests.containsKey(zahra + ">" + ali));

        signInOld("0012345678");
        new com.cymetra.haj.android.notification.GetRequests.init(context, new UploadStatus())
                .execute(base.substring(0, base.length() - 1) + "/atabat/request", ali, ServerStandIn.publicHash(ali));
        ShadowNotificationManager notes = shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Both conditions must hold together: one notification shown and the stored flag already
        // false after GetRequests has fetched the request.
        waitFor(() -> notes.size() == 1 && !server.oldApi.requests.get(zahra + ">" + ali));

        friendshipRequests screen = Robolectric.buildActivity(friendshipRequests.class).setup().get();
        ListView rows = screen.findViewById(R.id.listOfRequest);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("زهرا محمدی", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Tapping the row opens an alert whose positive button accepts, which the server records
        // as access from ALI to the requester.
        row.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.oldApi.access.contains(ali + ">" + zahra));
    }
}
