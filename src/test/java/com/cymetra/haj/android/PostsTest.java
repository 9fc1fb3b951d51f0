/*
 * Drives the app's posting screens under Robolectric against a local test server, and mostly
 * asserts on the posts that server has recorded in server.posts.posts. Each test logs in and
 * builds an activity or the main activity. It then fills views and clicks, and waits for an
 * asynchronous effect before asserting: the activity finishing, a toast, a row count or the
 * server's post count. The helpers pick, layout, list and addMemory wrap the recurring steps, and
 * lastPost reads the newest recorded post. The news test sends plain HTTP through the test server
 * by pointing the JVM proxy properties at its port, and clears them in finally.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.activities.Activity_criticism;
import com.cymetra.haj.android.activities.Activity_newsAndMemories;
import com.cymetra.haj.android.activities.Activity_notifications;
import com.cymetra.haj.android.activities.Activity_zaerRequest;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.fragments.Fragment_rss;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17-J31: posts, memories, lost and found, notifications and the news feeds. */
public class PostsTest extends AppTestBase {

    /**
     * Selecting a spinner item only queues its selection callback; idle() lets it run so the
     * screen sees the chosen item before the next step.
     */
    static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so getChildAt would
     * return null without this. The fixed 480 by 1600 pixel bounds must be tall enough for every
     * row a test reads.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /**
     * Returns null when nothing has been posted, so a caller that goes straight on to get(...)
     * fails with a NullPointerException rather than an assertion message.
     */
    JsonObject lastPost() {
        List<JsonObject> posts = server.posts.posts;
        return posts.isEmpty() ? null : posts.get(posts.size() - 1);
    }

    @Test
    public void criticismNeedsEveryFieldThenPostsOnce() {
        loginAs("0012345678", "زائر");
        Activity_criticism a = Robolectric.buildActivity(Activity_criticism.class).setup().get();
        // With every field empty, save must be refused with a toast and nothing may be posted.
        a.findViewById(R.id.button_save).performClick();
        assertEquals("لطفا تمامی فیلد ها را پر کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edittext_title)).setText("غذای سرد");
        ((EditText) a.findViewById(R.id.edittext_description)).setText("شام دیر رسید");
        // Spinner position 1 is the choice expected to come back as the st1 value asserted at the
        // end.
        pick(a.findViewById(R.id.mainTitle), 1);
        RadioGroup group = a.findViewById(R.id.radiogroup);
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        a.findViewById(R.id.button_save).performClick();
        // The activity finishes only after a successful send, so waiting on isFinishing guarantees
        // the server has recorded the post before it is counted.
        waitFor(a::isFinishing);
        // Exactly one post, which shows the refused first click sent nothing.
        assertEquals(1, server.posts.posts.size());
        assertEquals("انتقاد", lastPost().get("post_type").getAsString());
        assertEquals("تغذیه و تدارکات", lastPost().get("st1").getAsString());
    }

    @Test
    public void pilgrimRequestIsPosted() {
        loginAs("0012345678", "زائر");
        Activity_zaerRequest a = Robolectric.buildActivity(Activity_zaerRequest.class).setup().get();
        ((EditText) a.findViewById(R.id.edittext_title)).setText("اتاق");
        ((EditText) a.findViewById(R.id.edittext_description)).setText("تعویض اتاق");
        pick(a.findViewById(R.id.mainTitle), 2);
        // a picked photo that is gone by the time of sending: the send fails and says so
        org.robolectric.util.ReflectionHelpers.setField(a, "postImagePath", new java.io.File(context.getCacheDir(), "gone.jpg").getPath());
        a.findViewById(R.id.button_save).performClick();
        waitFor(() -> context.getString(R.string.internalError).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send the same form must still accept a second save, which is expected
        // to succeed and finish the activity.
        a.findViewById(R.id.button_save).performClick();
        waitFor(a::isFinishing);
        assertEquals("درخواست زائر", lastPost().get("post_type").getAsString());
    }

    @Test
    public void notificationsListStoredMessagesAndDeleteRewritesThem() {
        // Stored notifications are a single string joined by ",,,", so this value yields the two
        // rows counted below.
        context.getSharedPreferences("user", 0).edit().putString("notifications", "پیام یک,,,پیام دو").commit();
        Activity_notifications a = Robolectric.buildActivity(Activity_notifications.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 holds the first message, so deleting it should leave only the second one in
        // preferences.
        list.getChildAt(0).findViewById(R.id.imagebutton_delete).performClick();
        list.getChildAt(0).findViewById(R.id.imagebutton_delete).performClick(); // a quick second tap on the leaving row
        idle();
        // Only one message is gone after two taps, so a tap on a row already being removed must
        // not delete the row that moves into its place.
        assertEquals("پیام دو", context.getSharedPreferences("user", 0).getString("notifications", null));
    }

    MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Fragment shown(MainActivity main) {
        // The main activity swaps its screens inside fragmentContainerMain; this returns whichever
        // fragment is current.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerMain);
    }

    /**
     * Rows arrive asynchronously, so the method waits for the expected adapter count before laying
     * out; only then do child views exist for those rows.
     */
    RecyclerView list(MainActivity main, int id, int rows) {
        RecyclerView list = shown(main).getView().findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        layout(list);
        return list;
    }

    void addMemory(MainActivity main, String title, String text) {
        main.findViewById(R.id.button_addMemory).performClick();
        View v = shown(main).getView();
        ((EditText) v.findViewById(R.id.edittext_title)).setText(title);
        ((EditText) v.findViewById(R.id.edittext_memoryDescription)).setText(text);
        // The count is taken before the click, so the wait below detects exactly one new post
        // whatever was posted earlier.
        int before = server.posts.posts.size();
        v.findViewById(R.id.button_save).performClick();
        waitFor(() -> server.posts.posts.size() == before + 1);
        // Waiting for the title to clear shows the form reset after success, so a following
        // addMemory call starts from an empty form.
        waitFor(() -> ((EditText) v.findViewById(R.id.edittext_title)).getText().length() == 0);
    }

    @Test
    public void memoryWithoutTextIsRefusedOnceAndAFailedSendShowsAfterLeaving() {
        loginAs("0012345678", "زائر");
        MainActivity main = main();
        main.findViewById(R.id.button_addMemory).performClick();
        shown(main).getView().findViewById(R.id.button_save).performClick();
        assertEquals(context.getString(R.string.fragment_myMemories_fillRequired), ShadowToast.getTextOfLatestToast());
        // A toast count of exactly 1 shows the refusal is raised once per click, not repeated.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(server.posts.posts.isEmpty());

        View form = shown(main).getView();
        ((EditText) form.findViewById(R.id.edittext_memoryDescription)).setText("اولین طواف");
        // Points the API base URL at port 1 on localhost, where no connection is expected, so the
        // next save fails.
        context.getSharedPreferences("user", 0).edit().putString("baseApiUrl", "http://127.0.0.1:1/h2/").commit();
        form.findViewById(R.id.button_save).performClick();
        main.findViewById(R.id.button_allMemories).performClick(); // the user leaves before the answer
        // The error toast must still appear after the screen change, so reporting a failed send
        // cannot depend on the memory form still being shown.
        waitFor(() -> context.getString(R.string.internalError).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void memoriesArePostedListedOpenedEditedAndDeleted() {
        loginAs("0012345678", "زائر");
        MainActivity main = main();
        addMemory(main, "طواف", "اولین طواف");
        addMemory(main, "سعی", "صفا و مروه");
        main.findViewById(R.id.button_allMemories).performClick();
        // Row 0 of the all-memories list shows the second memory added, so that list puts the
        // newest first.
        RecyclerView all = list(main, R.id.recyclerView1, 2);
        assertEquals("صفا و مروه", ((TextView) all.getChildAt(0).findViewById(R.id.textview_description)).getText().toString());

        main.findViewById(R.id.button_myMemories).performClick();
        RecyclerView mine = list(main, R.id.recyclerView, 2);
        // In my memories the newest sits at adapter position 1, so this list runs oldest first,
        // the reverse of the all-memories list.
        View newest = mine.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("صفا و مروه", ((TextView) newest.findViewById(R.id.textview_description)).getText().toString());
        assertTrue(newest.findViewById(R.id.cardContainer).getBackground() instanceof android.graphics.drawable.ColorDrawable);
        // Position 0 is the first memory added; clicking its card starts the detail activity,
        // which the shadow records instead of launching.
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardContainer).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("memory", open.getStringExtra("type"));

        Activity_newsAndMemories detail = Robolectric.buildActivity(Activity_newsAndMemories.class, open).setup().get();
        // The edit button becomes visible only after the detail screen finishes loading, so the
        // test waits for it before reading any fields.
        waitFor(() -> detail.findViewById(R.id.button_edit).getVisibility() == View.VISIBLE);
        assertEquals("طواف", ((TextView) detail.findViewById(R.id.textview_title)).getText().toString());
        assertFalse(detail.findViewById(R.id.edittext_memoryDescription).isShown());
        detail.findViewById(R.id.button_edit).performClick();
        assertFalse(detail.findViewById(R.id.textview_title).isShown());
        EditText text = detail.findViewById(R.id.edittext_memoryDescription);
        // An empty description is submitted first; no "waiting" fragment may remain afterwards,
        // meaning the empty submit is refused without starting a send.
        text.setText("");
        detail.findViewById(R.id.button_submit).performClick();
        idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("waiting") == null);
        text.setText("طواف اول، با خانواده");
        detail.findViewById(R.id.button_submit).performClick();
        waitFor(detail::isFinishing);

        main.findViewById(R.id.button_myMemories).performClick();
        // Reopening my memories reloads the list; row 0 must show the edited text, which proves
        // the edit reached the server.
        waitFor(() -> "طواف اول، با خانواده".contentEquals(((TextView) mine.getChildAt(0).findViewById(R.id.textview_description)).getText()));
        mine.getChildAt(0).findViewById(R.id.button_remove).performClick();
        // Removing one of the two memories leaves a single post on the server.
        waitFor(() -> server.posts.posts.size() == 1);
    }

    @Test
    public void othersCannotEditAMemoryAndTopListsOnlyPhotos() {
        loginAs("0012345678", "زائر");
        // The memory belongs to the first user; the second login switches to a different user
        // before anything is viewed.
        addMemory(main(), "سعی", "صفا و مروه");
        loginAs("0023456789", "زائر");
        MainActivity main = main();
        main.findViewById(R.id.button_topMemories).performClick();
        RecyclerView top = shown(main).getView().findViewById(R.id.recyclerView2);
        // Waits until the latest recorded request has a parameter value of "6", then idles so its
        // answer is applied; the only memory has no photo, so the list stays empty.
        waitFor(() -> server.received.get(server.received.size() - 1).params.containsValue("6"));
        idle();
        assertEquals(0, top.getAdapter().getItemCount());
        // Opens the detail screen directly with the server id of the memory posted above.
        Intent open = new Intent(context, Activity_newsAndMemories.class).putExtra("type", "memory").putExtra("post_id", lastPost().get("_id").getAsString());
        Activity_newsAndMemories detail = Robolectric.buildActivity(Activity_newsAndMemories.class, open).setup().get();
        waitFor(() -> "صفا و مروه".contentEquals(((TextView) detail.findViewById(R.id.textview_description)).getText()));
        // The edit button's visibility is decided by the is_editable answer, so the test waits for
        // that request before checking that it is GONE.
        waitFor(() -> server.received.get(server.received.size() - 1).path.equals("/ab1/is_editable"));
        idle();
        assertEquals(View.GONE, detail.findViewById(R.id.button_edit).getVisibility());
    }

    void report(MainActivity main, int tile, String place) {
        // goHome brings the main activity back to its tiles, so each report starts from the same
        // screen.
        main.goHome();
        shown(main).getView().findViewById(tile).performClick();
        View v = shown(main).getView();
        pick(v.findViewById(R.id.mainTitle), 5);
        ((EditText) v.findViewById(R.id.edittext_place)).setText(place);
        ((EditText) v.findViewById(R.id.edittext_description)).setText("کیف مشکی");
        v.findViewById(R.id.button_save).performClick();
        // A successful save returns the main activity to home, and isAtHome signals that the
        // report was sent.
        waitFor(() -> main.isAtHome);
    }

    @Test
    public void lostAndFoundReportsReachTheirLists() {
        loginAs("0012345678", "زائر");
        MainActivity main = main();
        report(main, R.id.containerC_lost, "باب السلام");
        report(main, R.id.containerC_found, "صفا");
        // Posts are recorded in send order, so index 0 is the lost report.
        assertEquals("شی گمشده", server.posts.posts.get(0).get("post_type").getAsString());
        assertTrue(server.posts.posts.get(0).get("text").getAsString().contains("باب السلام"));
        main.findViewById(R.id.button_lostThings).performClick();
        list(main, R.id.recyclerViewLostThings, 1);
        main.findViewById(R.id.button_foundThings).performClick();
        RecyclerView found = list(main, R.id.recyclerViewFoundThings, 1);
        assertTrue(((TextView) found.getChildAt(0).findViewById(R.id.textview_description)).getText().toString().contains("صفا"));
    }

    @Test
    public void newsTabsReadTheFeedsAndOpenAnItem() throws Exception {
        loginAs("0012345678", "زائر");
        String port = base.replaceAll(".*:(\\d+)/", "$1");
        // HTTP clients that honour the JVM proxy properties now send their requests, including the
        // feed URLs, to the test server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        try {
            MainActivity main = main();
            // feeds that arrive after the user has left the news are dropped
            main.findViewById(R.id.button_news).performClick();
            idle();
            main.findViewById(R.id.button_allMemories).performClick();
            idle();
            // The sleep gives the first feed requests time to complete while another screen is
            // shown, and the following idle runs their callbacks, which must be ignored.
            Thread.sleep(500);
            idle();
            main.findViewById(R.id.button_news).performClick();
            Fragment_rss rss = (Fragment_rss) shown(main);
            int[] lists = {R.id.recyclerViewGuide, R.id.recyclerViewDuties, R.id.recyclerViewInstructions, R.id.recyclerViewAnnouncements, R.id.recyclerViewNews};
            androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewpagerRss);
            // ViewPager builds page views only around the current item, so each tab is selected in
            // turn and its list must reach three rows.
            for (int i = 0; i < lists.length; i++) {
                int id = lists[i];
                pager.setCurrentItem(i);
                waitFor(() -> {
                    View v = main.findViewById(id);
                    // The page view or its adapter may not exist yet, hence the null checks inside
                    // the wait.
                    return v != null && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() == 3;
                });
            }
            pager.setCurrentItem(0);
            idle();
            RecyclerView guides = main.findViewById(R.id.recyclerViewGuide);
            layout(guides);
            guides.getChildAt(0).findViewById(R.id.cardContainer).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals("news", open.getStringExtra("type"));
            Activity detail = Robolectric.buildActivity(Activity_newsAndMemories.class, open).setup().get();
            assertEquals("https://portal.example/portal/contents/5/1", ((TextView) detail.findViewById(R.id.textview_link)).getText().toString());
        } finally {
            // Cleared in finally so the proxy settings do not reach other tests running in the
            // same JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
