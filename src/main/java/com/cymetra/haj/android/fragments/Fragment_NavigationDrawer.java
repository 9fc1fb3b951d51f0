/*
 * Side drawer fragment that shows a navigation menu and a header with the user's name, phone and
 * photo. onCreateView and onViewCreated look up the header views. The host then calls setUp with
 * the DrawerLayout, the toolbar and a preferences object. setUp attaches the drawer toggle, fills
 * the menu from a raw resource, routes row taps to NavigationDrawer_bodyClickListener and calls
 * setDetails. Both setUp and setDetails need the view to exist first, since they write into those
 * header views.
 */
package com.cymetra.haj.android.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovio.library.adapters.Adapter_navigation;
import com.cymetra.haj.android.NavigationDrawer_bodyClickListener;
import com.cymetra.haj.android.R;

import java.io.File;

public class Fragment_NavigationDrawer extends Fragment{

    Adapter_navigation adapter;
    RecyclerView recyclerView;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mActionBarDrawerToggle;

    public ImageView avatar;
    TextView title,number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view=inflater.inflate(R.layout.fragment__navigation_drawer,container,false);
        title=view.findViewById(R.id.textview_title);
        number=view.findViewById(R.id.textview_number);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatar=view.findViewById(R.id.imageview_avatar);
    }

    /**
     * Looks up recyclerViewNavigation in the activity rather than in this fragment's view, so the
     * activity layout must contain that id. Sp_details supplies the name, phone and photo keys.
     */
    public void setUp(DrawerLayout Drawer_layout, Toolbar toolbar, SharedPreferences Sp_details){

        mDrawerLayout=Drawer_layout;
        mActionBarDrawerToggle=new ActionBarDrawerToggle(getActivity(),Drawer_layout,toolbar,R.string.Open,R.string.Close){

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);

        // Items come from R.raw.navigation; Gravity.RIGHT is passed here and also to the click
        // listener below.
        adapter = new Adapter_navigation(getActivity(), Gravity.RIGHT, R.raw.navigation);
        recyclerView=getActivity().findViewById(R.id.recyclerViewNavigation);
        recyclerView.setAdapter(adapter);
        // Taps on the rows (not dividers) go to the same listener as the library drawer's.
        final NavigationDrawer_bodyClickListener rows = new NavigationDrawer_bodyClickListener(getActivity(), (AppCompatActivity) getActivity());
        // Because onSingleTapUp returns true, onTouchEvent reports true for the finger-up of a
        // tap, so drags and flings are not treated as clicks.
        final GestureDetector taps = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Returning false never consumes the touch, so the list keeps scrolling normally
                // even though taps are acted on here.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && taps.onTouchEvent(e)) {
                    int position = rv.getChildAdapterPosition(child);
                    // Divider rows are skipped; other rows pass the tapped view, its position, the
                    // full item list and the drawer to the listener.
                    if (!adapter.navigations.get(position).getType().equalsIgnoreCase("divider"))
                        rows.onClick(child, position, adapter.navigations, mDrawerLayout, Gravity.RIGHT);
                }
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The photo is shown only when profile.png exists under zaeryar.arbaeen in external
        // storage and the photo preference holds something other than the text null, which is its
        // default. Otherwise the avatar gets a null bitmap.
        File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/zaeryar.arbaeen/profile.png"));
        String name=Sp_details.getString("name","");
        if (file.exists() && !Sp_details.getString("photo","null").equals("null")){
            setDetails(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/zaeryar.arbaeen/profile.png")),name,Sp_details.getString("phone",""));
        }else{
            setDetails(null,name,Sp_details.getString("phone",""));
        }

    }

    /**
     * Needs onCreateView and onViewCreated to have run first; a null bitmap clears the avatar
     * image.
     */
    public void setDetails(Bitmap bitmap, String title_text, String number_text){
        avatar.setImageBitmap(bitmap);
        title.setText(title_text);
        number.setText(number_text);
    }

}
