/*
 * Shows the persons found by a search started elsewhere, reading the search kind and its input
 * from the launching intent. onCreate sets up the toolbar and the navigation drawer. For a
 * "local_search" or "face_search" type it shows a loader and starts SearchAndShowPerson, which
 * queries the local database off the UI thread and passes the list to onPostExecute. onPostExecute
 * stores the list in globalPersonInfos, and ListViewAdaptor reads that list to build one row per
 * person. Tapping a row encrypts the MeliCode shown in it and opens Details with that value.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.cymetra.haj.android.activities.Details;
import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.PersonInfo;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.util.ActionHelper;
import com.cymetra.haj.android.util.ConnectionChecker;
import com.cymetra.haj.android.util.Constants;
import com.cymetra.haj.android.util.MenuHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Menu callbacks go to menuHelper, which is created in onCreate, so they rely on onCreate having
 * run first.
 */
public class LocalSearchResult extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Drawer, toggle and navigation view are looked up and wired together in onCreate.
     */
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    MenuHelper menuHelper;

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Drawer item clicks are handled by the shared menu helper, the same one that handles the
        // options menu.
        return menuHelper.onNavigationItemSelected(item);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuHelper.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_action,menu);
        // Returning true makes the inflated options menu show in the toolbar.
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_search_result);

        Toolbar toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle(R.string.local_search_result);
        setSupportActionBar(toolbar);

        navigationView = findViewById(R.id.main_navigation);
        navigationView.setNavigationItemSelectedListener(this);


        drawerLayout = findViewById(R.id.drawerlayout);

        // The toggle is registered as a drawer listener so its icon follows the drawer as it
        // moves, and syncState sets the icon to the drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.Open,R.string.Close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // getSupportActionBar is non-null here because setSupportActionBar was called above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        menuHelper = new MenuHelper(this);
        // Kept as a field so the background task and the adapter can use this activity for the
        // loader, the database and image loading.
        activity = this;
        // get input
        Intent intent = getIntent();
        // Without extras nothing is searched and the activity stays open showing only the toast; a
        // type other than the two known ones also leaves the screen open, with no loader.
        if(intent != null && intent.getExtras() != null)
            try{
                // get search type
                searchType = intent.getExtras().getString("type");
                // on local search
                if (searchType.equals("local_search")){
                    // display loader
                    ActionHelper.showLoading(activity, R.id.loading, null);
                    // get input
                    personInfo = (PersonInfo) intent.getExtras().getSerializable("input");
                    // search and show person
                    new SearchAndShowPerson().execute();
                }
                // on face search
                else if (searchType.equals("face_search")) {
                    // display loader
                    ActionHelper.showLoading(activity, R.id.loading, null);
                    // get input
                    faceSearchList = new JSONArray(intent.getExtras().getString("input"));
                    // search and show person
                    new SearchAndShowPerson().execute();
                }
            }catch (Exception e)
            {
                // Reached when the "type" extra is missing (equals on null), the "input" extra is
                // not a PersonInfo, or the face input string is not a JSON array; the loader is
                // hidden and the activity closes.
                e.printStackTrace();
                ActionHelper.hideLoading(activity,R.id.loading,null);
                Toast.makeText(this,"هیچ زائری پیدا نشد",Toast.LENGTH_LONG).show();
                finish();
            }
        else
        Toast.makeText(this,"هیچ زائری پیدا نشد",Toast.LENGTH_LONG).show();
    }

    /**
     * Search inputs set by onCreate before the task starts; only the one that matches searchType
     * is filled.
     */
    JSONArray faceSearchList = null;
    PersonInfo personInfo = null;
    String searchType;
    Activity activity = null;
    /**
     * Returns null both on failure and when a face search has no IDs, so onPostExecute handles
     * either case the same way as an empty result.
     */
    private class SearchAndShowPerson extends AsyncTask<Void,Void,List<PersonInfo>>
    {
        @Override
        protected List<PersonInfo> doInBackground(Void... voids) {
            try{
                // A new helper is built for each run, using the activity as its context.
                SchemaHelper schemaHelper = new SchemaHelper(activity);
                // local result
                List<PersonInfo> localPersonInfos= new ArrayList<>();
                // if search type is local
                if(searchType.equals("local_search"))
                    return schemaHelper.searchPerson(
                            personInfo.MeliCode,
                            personInfo.Name,
                            personInfo.Family,
                            personInfo.MeccaHotelId,
                            personInfo.MedinaHotelId,
                            personInfo.MaktabId,
                            personInfo.ManagerId,
                            personInfo.GroupId);
                // if type is face search
                else if(searchType.equals("face_search")) {
                    // The face-search info label is only revealed for this search type.
                    TextView searchListInfo = findViewById(R.id.face_search_list_info);
                    // Views change only on the UI thread.
                    runOnUiThread(() -> searchListInfo.setVisibility(View.VISIBLE));
                    // A null list and an empty list both return null, which leads to the not-found
                    // toast and finish().
                    if(faceSearchList == null)
                        return null;
                    if(faceSearchList.length() == 0)
                        return null;
                    // Each entry is an ID string looked up on its own, and IDs with no local
                    // record are skipped; for example, three IDs with one unknown give a
                    // two-person list.
                    for (int i = 0;i<faceSearchList.length();i++){
                        PersonInfo personInfo = schemaHelper.getPerson(faceSearchList.getString(i));
                        if(personInfo != null)
                            localPersonInfos.add(personInfo);
                    }
                    return localPersonInfos;

                }
                else
                    return null;
            }catch (Exception e){
                // Any database or JSON error ends as null, so the screen treats it as no result.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<PersonInfo> localPersonInfos) {
            super.onPostExecute(localPersonInfos);
            try{
                // hide loader
                 ActionHelper.hideLoading(activity,R.id.loading,null);
                // if at least one person was found
                 if(localPersonInfos != null && localPersonInfos.size() > 0 ) {
                     // keep the result for the adaptor
                     globalPersonInfos = localPersonInfos;
                     // get view
                     ListView listView = findViewById(R.id.listOfPerson);
                     // set adaptor
                     listView.setAdapter(new ListViewAdaptor());
                     // on click
                     listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         // The ID is taken from the row's melicode text after removing the label
                         // prefix that getView adds, then encrypted with the same pie and ii
                         // values getView uses to decrypt it.
                         @Override
                         public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                             // get view
                             TextView idView = view.findViewById(R.id.melicode);
                             // create intent
                             Intent details = new Intent(getBaseContext(), Details.class);
                             // put id to intent
                             details.putExtra("id",
                                     AES.encrypt(
                                             pie,
                                             ii,
                                             idView.getText().toString().replace("کد ملی: ", "")).trim());
                             // start details activity
                             startActivity(details);
                         }
                     });
                 }
                 else {
                     // Nothing to list, so the screen closes after the toast.
                     Toast.makeText(getBaseContext(), "زائری با این مشخصات پیدا نشد", Toast.LENGTH_LONG).show();
                     finish();
                 }
            }catch (Exception e)
            {
                // An error while binding the list gets the same message and closes the screen.
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "زائری با این مشخصات پیدا نشد", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
    /**
     * Set in onPostExecute before the adapter is attached; every adapter method assumes it is
     * non-null.
     */
    List<PersonInfo> globalPersonInfos = null;
    /**
     * A fresh row is inflated on every call and the recycled view argument is not reused. getItem
     * and getItemId return fixed values, so the click handler reads the ID from the row's text
     * instead.
     */
    private class ListViewAdaptor extends BaseAdapter
    {
        @Override
        public int getCount() {
            return globalPersonInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // get view
            View result = getLayoutInflater().inflate(R.layout.local_search_layout,null);
            // if it was face search, then get image
            if(searchType.equals("face_search"))
            {
                // get views
                ImageView pp = result.findViewById(R.id.profilePicture);
                ((TextView)result.findViewById(R.id.melicode)).setVisibility(View.INVISIBLE);


                // In face search a photo replaces the MeliCode text, which stays in the layout as
                // INVISIBLE so the click handler can still read it.
                pp.setVisibility(View.VISIBLE);

                // The photo request URL is the dynamic server address from Constants followed by
                // the photo path.
                String url = Constants.DYNAMIC_IP(getBaseContext()) + Constants.PHOTO;
                // get user
                SignedUser signedUser = new SchemaHelper(getBaseContext()).getCurrentUser();
                // get hash
                MD5Hash hash = new MD5Hash();

                // use the loaded image if there is one
                if(globalPersonInfos.get(i).image != null) {
                    // An image already on the PersonInfo is reused, so no new request is made for
                    // it.
                    pp.setImageBitmap(globalPersonInfos.get(i).image);
                } else {
                    // The download starts only when a network is available. It receives the URL,
                    // the signed-in user's MeliCode and its public hash, and the person's
                    // MeliCode; otherwise the image view stays empty.
                    if(ConnectionChecker.hasNetwork(getBaseContext()))
                        new GetPersonImage.init(activity,pp, globalPersonInfos.get(i)).execute(
                                url,
                                signedUser.MeliCode,
                                hash.GET_PUBLIC_HASH(signedUser.MeliCode),
                                globalPersonInfos.get(i).MeliCode);
                }
            }

            // get views
            TextView name = result.findViewById(R.id.name);
            // Name and MeliCode are set for both search types.
            TextView melicode = result.findViewById(R.id.melicode);
            // set texts
            name.setText(globalPersonInfos.get(i).Name
                    + " "
                    + globalPersonInfos.get(i).Family);
            // Stored MeliCode values are decrypted for display, and the label is added before
            // them; the click handler strips that label again.
            melicode.setText("کد ملی: "+ AES.decrypt(pie,ii, globalPersonInfos.get(i).MeliCode));

            return result;
        }
    }
     /**
      * Passed as the first two arguments to both AES.encrypt and AES.decrypt, so encryption and
      * decryption use the same pair.
      */
     String pie =".android.com/DEV";
     String ii ="Http://googlecom";
}
