/*
 * Robolectric tests of the staff screens. Each test signs in under a national code and a rule
 * through staff(), which loads a fixed staff database into the app's database path with the pledge
 * flag set. It then builds activities, clicks their views and checks three outcomes: the next
 * activity started, rows read back through the DAO, and what the test server received or stored.
 * Lists are RecyclerViews, so the helpers lay them out before reading their children. After a
 * click they find the list again, because the same id then shows the next level (actions then
 * tasks, people then forms). Sync checks use waitFor because uploads answer later, off the main
 * thread.
 */
package com.cymetra.haj.android;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.activities.Activity_avamel;
import com.cymetra.haj.android.activities.Activity_b3;
import com.cymetra.haj.android.activities.Activity_chartView;
import com.cymetra.haj.android.activities.Activity_dayActions;
import com.cymetra.haj.android.activities.Activity_eskan;
import com.cymetra.haj.android.activities.Activity_genericContainer;
import com.cymetra.haj.android.activities.Activity_inspection;
import com.cymetra.haj.android.activities.Activity_kargozar;
import com.cymetra.haj.android.activities.Activity_localSearch;
import com.cymetra.haj.android.activities.Activity_saveMobile;
import com.cymetra.haj.android.activities.Activity_searchMobile;
import com.cymetra.haj.android.activities.Activity_tasks;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.interfaces.interface_daoReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J47-J66, J75: the staff hub, agent and accommodation tasks with sync, day actions, inspection, finders and forms. */
public class StaffTest extends AppTestBase {

    /**
     * Signs in first and only then copies the database, so the file the screens open is the staff
     * copy whatever loginAs left at that path; returns the DAO over it.
     */
    interface_daoReference staff(String national, String rule) throws Exception {
        loginAs(national, rule);
        return staffDatabase();
    }

    /** The staff database as the password step downloads it, and the pledge accepted. */
    interface_daoReference staffDatabase() throws Exception {
        File db = context.getDatabasePath("Haj.db");
        // Files.copy does not create directories, so the databases folder must exist before the
        // copy.
        db.getParentFile().mkdirs();
        // The source path is relative to the working directory of the test run; REPLACE_EXISTING
        // lets the copy overwrite a database already there instead of throwing
        // FileAlreadyExistsException.
        Files.copy(new File("stubs/server/data/Haj_staff.db").toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // commit() writes synchronously, so an activity built right after this already reads the
        // pledge as accepted.
        context.getSharedPreferences("user", 0).edit().putBoolean("agreedWithPromiseAgreement", true).commit();
        // The DAO is opened after the copy, so it reads the copied tables.
        return Database_haj.Companion.invoke(context).myDao();
    }

    /** The actions list of the screen (two actions), then the tasks of its first action. */
    static RecyclerView tasksOfFirstAction(android.app.Activity screen) {
        RecyclerView actions = screen.findViewById(R.id.recyclerview);
        // Rows exist as child views only after layout, and getChildCount counts laid-out rows, not
        // adapter items.
        PostsTest.layout(actions);
        assertEquals(2, actions.getChildCount());
        // Clicking the first action's row opens its tasks; idle() lets the posted screen change
        // run before the list is read again.
        actions.getChildAt(0).findViewById(R.id.parent).performClick();
        idle();
        // Looked up again because after the click the view under this id is expected to be the
        // tasks list, not the actions list held above.
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        PostsTest.layout(list);
        return list;
    }

    /** Writes a report on a task and waits for the sync to carry it to the server's table. */
    void report(RecyclerView list, int row, String table, String text) {
        // Each task row has its own description button, which opens a dialog; the newest dialog
        // shown is taken to be that report dialog.
        list.getChildAt(row).findViewById(R.id.imagebutton_description).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.edittext_description)).setText(text);
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done once any record the server holds for the table has a description exactly equal to
        // the text, which also shows the sync carried it.
        waitFor(() -> server.sync.tables.get(table).values().stream().anyMatch(r -> text.equals(r.get("description").getAsString())));
    }

    /**
     * Zero means every row of the table has the SYNCED status and a server id. IS NOT, unlike <>,
     * is also true for a null status, so rows never given a status count as unsynced. The table
     * name is joined into the SQL, so only the fixed names used in these tests are passed.
     */
    static int unsyncedOrWithoutId(interface_daoReference dao, String table) {
        android.database.Cursor c = dao.get_generic_form_cursor(new androidx.sqlite.db.SimpleSQLiteQuery(
                "select count(*) from " + table + " where sync_status IS NOT 'SYNCED' or sync_id is null"));
        // count(*) always yields exactly one row, so the result of moveToFirst is not checked.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Robolectric removes the intent from its queue when it is read, so each call gives the next
     * started activity; if none was started, getComponent fails with a NullPointerException.
     */
    static String started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void staffReachTheHubFromTheMainScreenAndItsTilesFollowTheRule() throws Exception {
        staff("0034567890", "کارگزار");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_staff).performClick();
        assertEquals(Activity_avamel.class.getName(), started(main));
        Activity_avamel hub = Robolectric.buildActivity(Activity_avamel.class).setup().get();
        // Under the rule given at login the bese tile is GONE, not merely invisible, while the
        // agents and finder tiles open their screens.
        assertEquals(View.GONE, hub.findViewById(R.id.containerC_bese).getVisibility());
        hub.findViewById(R.id.containerC_kargozaran).performClick();
        assertEquals(Activity_kargozar.class.getName(), started(hub));
        hub.findViewById(R.id.containerC_zaerFinder).performClick();
        assertEquals(Activity_localSearch.class.getName(), started(hub));

        // The stored rule is changed and a new hub is built, so the tile's visibility below is the
        // one set when a screen is created under the clergy rule.
        context.getSharedPreferences("user", 0).edit().putString("rule", "روحانی کاروان").commit();
        Activity_avamel clergy = Robolectric.buildActivity(Activity_avamel.class).setup().get();
        assertEquals(View.VISIBLE, clergy.findViewById(R.id.containerC_bese).getVisibility());
    }

    @Test
    public void agentHubAsksForThePledgeOnceAndOpensItsScreens() throws Exception {
        staff("0034567890", "کارگزار");
        // staffDatabase marked the pledge as accepted; removing the flag makes the agent screen
        // show the pledge dialog when it is created.
        context.getSharedPreferences("user", 0).edit().remove("agreedWithPromiseAgreement").commit();
        Activity_kargozar agent = Robolectric.buildActivity(Activity_kargozar.class).setup().get();
        AlertDialog pledge = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's WebView must have been loaded with data that contains the pledge's title.
        assertTrue(shadowOf((android.webkit.WebView) pledge.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("میثاق نامه کارگزاران"));
        ((CheckBox) pledge.findViewById(R.id.checkbox_promiseAgreementChecked)).setChecked(true);
        // Accept is pressed with the box ticked, and the flag must then be stored as true.
        pledge.findViewById(R.id.button_accept).performClick();
        assertTrue(context.getSharedPreferences("user", 0).getBoolean("agreedWithPromiseAgreement", false));
        // Once the pledge is accepted, the report button opens the tasks screen and the chart
        // button opens the chart screen.
        agent.findViewById(R.id.button_saveReport).performClick();
        assertEquals(Activity_tasks.class.getName(), started(agent));
        agent.findViewById(R.id.button_chartView).performClick();
        assertEquals(Activity_chartView.class.getName(), started(agent));
    }

    @Test
    public void agentTasksAreCountedMarkedDoneReportedAndSynced() throws Exception {
        interface_daoReference dao = staff("0034567890", "کارگزار");
        // The controller is kept so the same screen can be recreated at the end of the test.
        org.robolectric.android.controller.ActivityController<Activity_tasks> screen = Robolectric.buildActivity(Activity_tasks.class).setup();
        Activity_tasks tasks = screen.get();
        RecyclerView list = tasksOfFirstAction(tasks);
        // The first action holds two tasks in the bundled database.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.imagebutton_checkbox).performClick();
        // Ticking the first task must reach the server's kgz_task_user table; the next wait then
        // requires the synced local data to hold two actions for "1" and five tasks in all.
        waitFor(() -> server.sync.tables.containsKey("kgz_task_user"));
        waitFor(() -> dao.get_all_kgz_actions("1").size() == 2 && countTasks(dao) == 5);
        // The done counter shows 1: one task of the two is ticked.
        assertEquals("1", ((TextView) tasks.findViewById(R.id.textview_done)).getText().toString());
        // Of the first action's two tasks one is ticked, so one remains undone for this rule: 2 −
        // 1 = 1.
        assertEquals(1, dao.count_myUndone("کارگزار", dao.get_all_kgz_actions("1").get(0).getId()));

        // The first round must finish before the baseline is taken, or its late requests would be
        // counted as part of the report round.
        waitFor(() -> unsyncedOrWithoutId(dao, "kgz_task_user") == 0);
        int sent = server.received.size();
        report(list, 1, "kgz_task_user", "جلسه برگزار شد");
        waitFor(() -> unsyncedOrWithoutId(dao, "kgz_task_user") == 0);
        // the second round sends only the reported task, not the first one again
        int records = 0;
        // The received list is copied because the server may still append to it while it is read.
        // Only requests after the baseline count, and records are summed over every change_list
        // entry of each JSON request.
        for (ServerStandIn.Request r : new java.util.ArrayList<>(server.received).subList(sent, server.received.size()))
            if (r.json != null && r.json.has("change_list"))
                for (com.google.gson.JsonElement t : r.json.getAsJsonArray("change_list")) records += t.getAsJsonObject().getAsJsonArray("records").size();
        // Only the reported task is sent; the ticked one, already synced, is not sent again.
        assertEquals(1, records);

        // a recreated screen (a rotation) keeps the task list alone, and back still returns to the actions
        screen.recreate();
        // After recreation exactly one fragment sits in the container, so the restored task list
        // is not stacked over a new one.
        assertEquals(1, inContainer(screen.get()));
        screen.get().onBackPressed();
        idle();
        // Back stays in this screen and starts no activity, and the list shown is the two actions
        // again.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
        assertEquals(2, ((RecyclerView) screen.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    /**
     * Counts only fragments placed in fragmentContainer; other fragments held by the manager are
     * ignored.
     */
    static long inContainer(androidx.appcompat.app.AppCompatActivity screen) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragmentContainer).count();
    }

    /** Lays the screen out, so spinners hand their selected view to their listeners. */
    static void layout(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        // A fixed exact size of 480×1600 gives every view non-zero bounds, whatever its content
        // asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /**
     * Counts every row of kgz_task across all actions; count(*) always returns a single row.
     */
    static int countTasks(interface_daoReference dao) {
        android.database.Cursor c = dao.get_generic_form_cursor(new androidx.sqlite.db.SimpleSQLiteQuery("select count(*) from kgz_task"));
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void accommodationManagerLogsInReachesTheTasksAndMarksOneDone() throws Exception {
        // This test signs in through LoginTest's credentials rather than loginAs, then copies the
        // staff database itself.
        nextStarted(LoginTest.credentials("0090123456", "E7777777"));
        staffDatabase();
        Activity_avamel hub = Robolectric.buildActivity(Activity_avamel.class).setup().get();
        // The containerC_eskan tile starts Activity_eskan, whose first action's tasks are then
        // listed.
        hub.findViewById(R.id.containerC_eskan).performClick();
        assertEquals(Activity_eskan.class.getName(), started(hub));
        RecyclerView list = tasksOfFirstAction(Robolectric.buildActivity(Activity_eskan.class).setup().get());
        // The first task is ticked. Once its row reaches skn_task_user, the same row gets a
        // report.
        list.getChildAt(0).findViewById(R.id.imagebutton_checkbox).performClick();
        waitFor(() -> server.sync.tables.containsKey("skn_task_user"));
        report(list, 0, "skn_task_user", "کلیدها تحویل شد");
    }

    @Test
    public void clergyEvaluationOpensWithThePasswordOnly() throws Exception {
        staff("0045678901", "روحانی کاروان");
        // The expected password is stored encrypted under "p" with the app's AES key and IV; the
        // gate below accepts only input that matches it.
        context.getSharedPreferences("user", 0).edit().putString("p", com.cymetra.haj.android.crypto.AES.encrypt(
                com.cymetra.haj.android.util.Constants.AES_KEY, com.cymetra.haj.android.util.Constants.AES_IV, "5678")).commit();
        Activity_b3 b3 = Robolectric.buildActivity(Activity_b3.class).setup().get();
        b3.findViewById(R.id.button_rouhaniAnalyze).performClick();
        // The analyze button opens a password gate, which is built from the intent it was started
        // with.
        Intent gate = shadowOf(b3).getNextStartedActivity();
        com.cymetra.haj.android.activities.Activity_b3_login login = Robolectric.buildActivity(com.cymetra.haj.android.activities.Activity_b3_login.class, gate).setup().get();
        ((EditText) login.findViewById(R.id.edittext_password)).setText("0000");
        login.findViewById(R.id.button_submit).performClick();
        // A wrong password starts nothing.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.edittext_password)).setText("5678");
        login.findViewById(R.id.button_submit).performClick();
        // The right password starts the evaluation screen, which is built from that intent so its
        // extras reach it.
        Intent next = shadowOf(login).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<com.cymetra.haj.android.activities.Activity_arzyabi> screen = Robolectric.buildActivity(com.cymetra.haj.android.activities.Activity_arzyabi.class, next).setup();
        com.cymetra.haj.android.activities.Activity_arzyabi arzyabi = screen.get();
        RecyclerView people = arzyabi.findViewById(R.id.recyclerview);
        ((EditText) arzyabi.findViewById(R.id.edittext_search)).setText("\u062d\u0633\u06cc\u0646\u06cc"); // typed with the Persian yeh
        PostsTest.layout(people);
        // The search typed above leaves exactly one person in the list.
        assertEquals(1, people.getAdapter().getItemCount());
        // Choosing the person opens their forms under the same list id.
        people.getChildAt(0).findViewById(R.id.parent).performClick();
        idle();
        RecyclerView forms = arzyabi.findViewById(R.id.recyclerview);
        assertTrue(forms.getAdapter().getItemCount() >= 1);

        // recreated on the forms list, the screen keeps it alone, and back returns to the people
        screen.recreate();
        // Recreated on the forms level, the container still holds a single fragment.
        assertEquals(1, inContainer(screen.get()));
        screen.get().onBackPressed();
        idle();
        // Back shows the search box again, meaning the people list is back.
        assertTrue(screen.get().findViewById(R.id.edittext_search).isShown());
    }

    @Test
    public void mobileIsSavedAndPhonesAreSearched() throws Exception {
        interface_daoReference dao = staff("0034567890", "کارگزار");
        Activity_saveMobile save = Robolectric.buildActivity(Activity_saveMobile.class).setup().get();
        ((EditText) save.findViewById(R.id.edittext_phoneNumber)).setText("00989121234567");
        save.findViewById(R.id.button_save).performClick();
        // Saving must sync a row to the server's phone table; locally the number is stored under
        // the signed-in national code.
        waitFor(() -> server.sync.tables.containsKey("phone"));
        assertEquals("00989121234567", dao.get_phone("0034567890").getNumber());

        Activity_searchMobile search = Robolectric.buildActivity(Activity_searchMobile.class).setup().get();
        RecyclerView rows = search.findViewById(R.id.recyclerView);
        // typed with the Persian yeh, as a phone keyboard gives it: the clergy's and the manager's phones
        String[][] found = {{"حسینی", "tel:00989125678901"}, {"صادقی", "tel:00989127890123"}};
        // Each surname must match exactly one row, and a click on that row starts an intent whose
        // data is the phone as a tel: URI.
        for (String[] family : found) {
            ((EditText) search.findViewById(R.id.edittext_family)).setText(family[0]);
            // The adapter may not be set before the first search runs, so null is allowed while
            // waiting.
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
            PostsTest.layout(rows);
            rows.getChildAt(0).findViewById(R.id.parent).performClick();
            assertEquals(family[1], shadowOf(search).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void dayActionsAndInspectionsArePosted() throws Exception {
        staff("0056789012", "بازرس");
        Activity_dayActions day = Robolectric.buildActivity(Activity_dayActions.class).setup().get();
        // The screen is laid out first, so the radio group and spinner changes below reach their
        // listeners with real views.
        layout(day);
        ((RadioButton) ((RadioGroup) day.findViewById(R.id.radioGroup)).getChildAt(1)).setChecked(true);
        idle();
        ((Spinner) day.findViewById(R.id.mainTitle)).setSelection(1, false);
        idle();
        ((EditText) day.findViewById(R.id.edittext_title)).setText("گزارش");
        ((EditText) day.findViewById(R.id.edittext_description)).setText("حادثه در هتل");
        day.findViewById(R.id.button_save).performClick();
        day.findViewById(R.id.button_save).performClick(); // a quick second tap sends nothing more
        // The screen finishes once its post is sent.
        waitFor(day::isFinishing);
        // The first post recorded by the server is the day-actions post.
        assertEquals("ثبت وقایع روزانه", server.posts.posts.get(0).get("post_type").getAsString());

        Activity_inspection inspection = Robolectric.buildActivity(Activity_inspection.class).setup().get();
        Spinner main = inspection.findViewById(R.id.mainTitle);
        main.getOnItemSelectedListener().onItemSelected(main, null, 1, 1); // a spinner not yet laid out has no item view
        layout(inspection);
        ((Spinner) inspection.findViewById(R.id.mainTitle)).setSelection(1, false);
        idle();
        ((EditText) inspection.findViewById(R.id.edittext_title)).setText("آشپزخانه");
        ((EditText) inspection.findViewById(R.id.edittext_description)).setText("تمیز بود");
        inspection.findViewById(R.id.button_save).performClick();
        waitFor(inspection::isFinishing);
        assertEquals("بازرسی", server.posts.posts.get(1).get("post_type").getAsString());
        // Exactly two posts in all: the double tap on the day actions produced one post and the
        // inspection produced the other.
        assertEquals(2, server.posts.posts.size());
    }

    @Test
    public void pilgrimFinderMatchesTypedFieldsAndOpensTheProfile() throws Exception {
        staff("0034567890", "کارگزار");
        Activity_localSearch finder = Robolectric.buildActivity(Activity_localSearch.class).setup().get();
        RecyclerView rows = finder.findViewById(R.id.recyclerView);
        // by caravan and by hotel, for either caravan (each has its manager)
        ((EditText) finder.findViewById(R.id.edittext_caravanNumber)).setText("102");
        // Caravan 102 alone gives two people.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        ((EditText) finder.findViewById(R.id.edittext_caravanNumber)).setText("101");
        ((EditText) finder.findViewById(R.id.edittext_meccaHotel)).setText("دار الایمان");
        // Caravan 101 together with the Mecca hotel gives six; the filled fields narrow each other
        // rather than widen the result.
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        ((EditText) finder.findViewById(R.id.edittext_lastName)).setText("محمدی");
        // Adding the last name leaves one person.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        PostsTest.layout(rows);
        rows.getChildAt(0).findViewById(R.id.cardContainer).performClick();
        // The profile opens with the matched person's national code as the "id" extra.
        assertEquals("0023456789", shadowOf(finder).getNextStartedActivity().getStringExtra("id"));
    }

    /** The clergy's evaluation forms for the first caravan member, with the fields of one form open. */
    android.widget.LinearLayout evaluationForm(int form) {
        Activity_b3 b3 = Robolectric.buildActivity(Activity_b3.class).setup().get();
        // The report button opens the generic forms container for the b3_ahkam tables, the same
        // prefix that answers() reads from.
        b3.findViewById(R.id.button_saveReport).performClick();
        Intent next = shadowOf(b3).getNextStartedActivity();
        assertEquals("b3_ahkam", next.getStringExtra("dbPrefix"));
        Activity_genericContainer forms = Robolectric.buildActivity(Activity_genericContainer.class, next).setup().get();
        RecyclerView people = forms.findViewById(R.id.recyclerview);
        PostsTest.layout(people);
        // At least two people are listed, and the first of them is opened.
        assertTrue(people.getAdapter().getItemCount() >= 2);
        people.getChildAt(0).findViewById(R.id.parent).performClick();
        idle();
        RecyclerView formList = forms.findViewById(R.id.recyclerview);
        PostsTest.layout(formList);
        // The first person has exactly two forms, so form must be 0 or 1.
        assertEquals(2, formList.getAdapter().getItemCount());
        formList.getChildAt(form).findViewById(R.id.containerC_parent).performClick();
        idle();
        // Returns the first view with id parent in the activity, expected to hold the open form's
        // fields.
        return forms.findViewById(R.id.parent);
    }

    static String answers(interface_daoReference dao, String field) {
        // Reads the first stored answer for the field id, bound as a parameter, and returns it as
        // "value status"; the assert fails when no answer was stored.
        android.database.Cursor answers = dao.get_generic_form_cursor(new androidx.sqlite.db.SimpleSQLiteQuery("select value, sync_status from b3_ahkam_field_value where fld_id=?", new Object[]{field}));
        assertTrue(answers.moveToFirst());
        String out = answers.getString(0) + " " + answers.getString(1);
        answers.close();
        return out;
    }

    @Test
    public void clergyAnswerAnEvaluationFormForACaravanMember() throws Exception {
        interface_daoReference dao = staff("0045678901", "روحانی کاروان");
        RadioGroup yesNo = evaluationForm(0).findViewById(R.id.radiogroup_generic);
        assertNotNull(yesNo);
        ((RadioButton) yesNo.getChildAt(yesNo.getChildCount() - 1)).setChecked(true);
        idle();
        // The answer is stored locally with status UNSYNCED; its value is not checked.
        assertTrue(answers(dao, "101").endsWith(" UNSYNCED"));
    }

    @Test
    public void clergyAnswerTheCheckboxFormWithTheTickedRites() throws Exception {
        interface_daoReference dao = staff("0045678901", "روحانی کاروان");
        // Every view under the form is walked and only the checkbox with this label is ticked;
        // contentEquals is used because getText returns a CharSequence.
        for (View v : views(evaluationForm(1)))
            if (v instanceof CheckBox && "سعی".contentEquals(((CheckBox) v).getText())) ((CheckBox) v).setChecked(true);
        idle();
        // The ticked option is stored as value "s" for field 103 and is not yet synced.
        assertEquals("s UNSYNCED", answers(dao, "103"));
    }
}
