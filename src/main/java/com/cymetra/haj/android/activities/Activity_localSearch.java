/*
 * Runs a live, multi-field search over locally stored person records. Each edit in one of seven
 * text fields updates a shared JOIN_PERSON filter or a manager-name string. It then starts a
 * background thread that builds a parameterized SQL query and runs it through the Database_haj
 * DAO. Searches still listed by thread id are interrupted before each new one starts. A result
 * reaches the adapter only if it was not interrupted and came from the most recently started
 * thread, and the back button closes the activity.
 */
package com.cymetra.haj.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.telrovio.library.Utils;
import com.cymetra.haj.android.NavigationDrawer_bodyClickListener;
import com.cymetra.haj.android.NavigationDrawer_headerClickListener;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.adapters.Adapter_localZaerSearch;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.sampleClasses.JOIN_PERSON;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_localSearch extends AppCompatActivity implements View.OnClickListener {
    EditText vFirstName, vLastName, vNationalNumber,
            vCaravanNumber, vCaravanManager, vMeccaHotel,
            vMedinaHotel;
    /**
     * Filter filled field by field by the text watchers and read by getSearchedZaers; an empty
     * string in any field means that field adds no condition.
     */
    JOIN_PERSON person = new JOIN_PERSON();
    String Res1=".android.com/DEV";
    String Res2="Http://googlecom";

    /**
     * Caravan manager filter, kept apart from person because it is matched against the joined
     * manager row rather than the person's own columns.
     */
    String managerName = "";

    Adapter_localZaerSearch adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    ImageButton vBack;
    /**
     * Ids of every search thread started, in start order; the last entry marks the only search
     * whose results may be shown, and any live thread listed here is interrupted on the next edit.
     */
    ArrayList<Long> searchThreadId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout set here supplies the views looked up in initViews, so this call has to come
        // first.
        lUtils = new Utils(this);
        lUtils.setContentViewWithNavigation(this, R.layout.activity_local_search2,new NavigationDrawer_bodyClickListener(this,this),new NavigationDrawer_headerClickListener(this),R.layout.navigation_header,Gravity.RIGHT,R.id.imagebutton_navigation,R.raw.navigation);

        // afterTextChanged uses recyclerView and adapter, which are only assigned below, so no
        // text may change before onCreate finishes.
        initViews();
        initWatchers();
        adapter = new Adapter_localZaerSearch(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initViews() {
        vFirstName = findViewById(R.id.edittext_firstName);
        vLastName = findViewById(R.id.edittext_lastName);
        vNationalNumber = findViewById(R.id.edittext_nationalNumber);
        vCaravanNumber = findViewById(R.id.edittext_caravanNumber);
        vCaravanManager = findViewById(R.id.edittext_caravanManager);
        vMeccaHotel = findViewById(R.id.edittext_meccaHotel);
        vMedinaHotel = findViewById(R.id.edittext_medinaHotel);
        vBack = findViewById(R.id.imageButton_back);
        progressBar = findViewById(R.id.progressBar);
    }

    private void initWatchers() {
        vFirstName.addTextChangedListener(new GenericTextWatcher(vFirstName));
        vLastName.addTextChangedListener(new GenericTextWatcher(vLastName));
        vNationalNumber.addTextChangedListener(new GenericTextWatcher(vNationalNumber));
        vCaravanNumber.addTextChangedListener(new GenericTextWatcher(vCaravanNumber));
        vCaravanManager.addTextChangedListener(new GenericTextWatcher(vCaravanManager));
        vMeccaHotel.addTextChangedListener(new GenericTextWatcher(vMeccaHotel));
        vMedinaHotel.addTextChangedListener(new GenericTextWatcher(vMedinaHotel));
        vBack.setOnClickListener(this);
    }

    /**
     * Routes an edit to the filter field that matches the EditText it was built for, then restarts
     * the search; one instance is created per field.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Runs on the UI thread after every change, so each keystroke triggers a full new search.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            switch (view.getId()) {
                case R.id.edittext_firstName:
                    person.setName(text);
                    break;
                case R.id.edittext_lastName:
                    person.setFamily(text);
                    break;
                case R.id.edittext_nationalNumber:
                    // National number digits are converted before they are stored in the filter.
                    person.setId(com.cymetra.haj.android.Utils.persianDigitToEnglishConverter(text));
                    break;
                case R.id.edittext_caravanNumber:
                    person.setPg(text);
                    break;
                case R.id.edittext_caravanManager:
                    managerName=text;
                    break;
                case R.id.edittext_meccaHotel:
                    person.setMecca_name(text);
                    break;
                case R.id.edittext_medinaHotel:
                    person.setMedina_name(text);
                    break;
            }


            // Hides the list and shows the progress bar until a search finishes; each finishing
            // search reverses this, even one whose rows are dropped.
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // interrupt searches that are still running for older input
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (searchThreadId.contains(thread.getId())) {

                    // getSearchedZaers checks this flag after its query returns and then marks
                    // that result unusable.
                    thread.interrupt();

                }


            }


            // A fresh thread per edit, so fast typing can leave several searches running at once.
            // Its id is listed here on the UI thread, in the order of the edits, before it starts.
            Thread search = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs the query off the UI thread; the result carries this thread's id for
                    // the check below.
                    final SearchResult searchResult = getSearchedZaers(person);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // only the newest search may refresh the list
                            if (searchResult.isUsable() && searchResult.ThreadNumber == searchThreadId.get(searchThreadId.size() - 1)) {
                                Log.e("tyt", "REFRESHING RESULT FOR THREAD NUMBER : " + searchResult.ThreadNumber);
                                adapter.refreshResults(searchResult.persons);


                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });//runOnUiThread end
                }
            });
            // Adding the id before start keeps the list in edit order, so the last entry belongs
            // to the latest edit. For example, if edits start threads 41 then 42 and 41 finishes
            // after 42, its rows are dropped because the last id is 42.
            searchThreadId.add(search.getId());
            search.start();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_back:
                finish();
                break;
        }
    }

    /**
     * Builds a query from the non-empty filter fields plus managerName and returns the matching
     * rows tagged with the calling thread's id; called on a search thread.
     */
    public SearchResult getSearchedZaers(JOIN_PERSON per) {
        SearchResult searchResult = new SearchResult();
        List<JOIN_PERSON> allPerson = new ArrayList<>();
        ArrayList<String> queryServer = new ArrayList<>();
        ArrayList<Object> queryArgs = new ArrayList<>();
        // Each non-empty field adds one bracketed condition and its arguments in the same order,
        // so placeholders and queryArgs stay aligned.
        if (!per.getName().equals("")) {
            queryServer.add("(name LIKE ? or name LIKE ?)");
            queryArgs.add("%" + per.getName() + "%");
            // The second pattern is the same text with one Unicode character swapped for another,
            // so rows stored with either form of that character match.
            queryArgs.add("%" + per.getName().replace("\u06cc", "\u064a") + "%");
        }
        if (!per.getFamily().equals("")) {
            queryServer.add("(family LIKE ? or family LIKE ?)");
            queryArgs.add("%" + per.getFamily() + "%");
            queryArgs.add("%" + per.getFamily().replace("\u06cc", "\u064a") + "%");
        }
        if (!per.getPg().equals("")) {
            queryServer.add("pg LIKE ?");
            // Caravan number and id go through the digit converter and take one argument each
            // instead of two.
            queryArgs.add("%" + com.cymetra.haj.android.Utils.persianDigitToEnglishConverter(per.getPg()) + "%");
        }
        if (!per.getMedina_name().equals("")) {
            queryServer.add("(medina_name LIKE ? or medina_name LIKE ?)");
            queryArgs.add("%" + per.getMedina_name() + "%");
            queryArgs.add("%" + per.getMedina_name().replace("\u06cc", "\u064a") + "%");
        }

        if (!per.getMecca_name().equals("")) {
            queryServer.add("(mecca_name LIKE ? or mecca_name LIKE ?)");
            queryArgs.add("%" + per.getMecca_name() + "%");
            queryArgs.add("%" + per.getMecca_name().replace("\u06cc", "\u064a") + "%");
        }
        if (!per.getId().equals("")) {
            queryServer.add("id LIKE ?");
            queryArgs.add("%" + com.cymetra.haj.android.Utils.persianDigitToEnglishConverter(per.getId()) + "%");
        }

        // For example, name "ab" and caravan number "12" give "WHERE (name LIKE ? or name LIKE ?)
        // AND pg LIKE ?" with arguments "%ab%", the replaced "%ab%" and "%12%". With no fields
        // set, this stays empty and the subquery selects all persons.
        String useCondition = "";
        if (queryServer.size() > 0) {
            useCondition = useCondition.concat("WHERE ");
        }

        for (int j = 0; j < queryServer.size(); j++) {
            useCondition = useCondition.concat(queryServer.get(j));
            if (j != queryServer.size() - 1)
                useCondition = useCondition.concat(" AND ");
        }
        // Rows whose pt contains a fixed text act as managers, and the filtered persons are
        // left-joined to them by pg. The outer WHERE zaer.id!=-1 drops managers with no matching
        // person, since a null id makes that comparison not true.
        String mainCondition = "select case when zaer.id is null then -1 else zaer.id end id," +
                "case when zaer.pid is null then -1 else zaer.pid end pid," +
                "zaer.pg as pg," +
                "zaer.pt as pt," +
                "zaer.name as name," +
                "zaer.family as family," +
                "zaer.mecca_name as mecca_name," +
                "zaer.line as line," +
                "zaer.maktab as maktab," +
                "zaer.color as color," +
                "zaer.medina_name as medina_name," +
                "zaer.medina_order as medina_order," +
                "zaer.sync_id as sync_id," +
                "zaer.sync_status as sync_status," +
                "manager.name as managerName " +
                "from (select * from person where pt like '%\u0645\u062f\u064a\u0631%') as manager " +
                " left join (SELECT * FROM PERSON " +useCondition+"  ) as zaer on zaer.pg = manager.pg WHERE zaer.id!=-1";

        // The manager clause comes after the subquery in the SQL text, so its two arguments are
        // appended last to keep placeholder order.
        if (!managerName.equals("")) {
            mainCondition += " AND (manager.name||' '||manager.family like ? or manager.name||' '||manager.family like ?)";
            queryArgs.add("%" + managerName + "%");
            queryArgs.add("%" + managerName.replace("\u06cc", "\u064a") + "%");
        }

        SimpleSQLiteQuery query = new SimpleSQLiteQuery(mainCondition, queryArgs.toArray());
        Log.e("tyt", "THREAD NUMBER IS :" + Thread.currentThread().getId() + " AND THE QUERY IS : " + mainCondition);
        // With no filter at all, the query is skipped and an empty list is returned.
        if (queryServer.size() == 0 && managerName.equals("")) {
            allPerson.clear();
        } else {
            allPerson = Database_haj.Companion.invoke(this).myDao().get_allSearchedZaers(query);
            // If a newer edit interrupted this thread during the query, the result is marked
            // unusable so the UI side discards it.
            if (Thread.currentThread().isInterrupted())
                searchResult.setUsable(false);
        }
        // Stamped with the running thread's id, which the UI side compares with the last entry of
        // searchThreadId.
        searchResult.ThreadNumber = Thread.currentThread().getId();
        searchResult.setPersons(allPerson);
        return searchResult;
    }

    /**
     * Holds one search's rows, whether that search was interrupted, and the id of the thread that
     * produced it.
     */
    private class SearchResult {
        /**
         * Stays true unless an interrupt is seen after the query.
         */
        private boolean usable = true;
        private List<JOIN_PERSON> persons;
        private long ThreadNumber = 0;

        public boolean isUsable() {
            return usable;
        }

        public void setUsable(boolean usable) {
            this.usable = usable;
        }

        public List<JOIN_PERSON> getPersons() {
            return persons;
        }

        public void setPersons(List<JOIN_PERSON> persons) {
            this.persons = persons;
        }
    }
    Utils lUtils;
}
