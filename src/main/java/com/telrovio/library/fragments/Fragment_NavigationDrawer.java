/*
 * Hosts a navigation drawer made of a header, inflated from a caller-supplied layout, above a
 * RecyclerView list of entries, placed on the left or right by gravity. newInstance stores its
 * arguments in static fields that onCreateView and onActivityCreated read later, so it must run
 * before the fragment is attached, and a second call replaces the values for every instance.
 * onCreateView builds the header and hands the view to the header manager, and onActivityCreated
 * then wires a drawer toggle and the list adapter. Taps on list rows are caught by an item touch
 * listener and forwarded to the body manager together with the entry list, the drawer and the
 * gravity.
 */
package com.telrovio.library.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovio.library.NAVIGATION;
import com.telrovio.library.R;
import com.telrovio.library.Utils;
import com.telrovio.library.adapters.Adapter_navigation;
import com.telrovio.library.interfaces.Navigation_bodyManager;
import com.telrovio.library.interfaces.Navigation_headerManager;

public class Fragment_NavigationDrawer extends Fragment implements  View.OnClickListener{
    /**
     * Defaults to RIGHT until newInstance overwrites it, and is shared by all instances because it
     * is static.
     */
    static  int gravity=Gravity.RIGHT;
    int counter=0;
    static DrawerLayout drawerLayout;
    static int headerLayout;
    static int navigationFileId;
    static Navigation_bodyManager itemsClickListener;
    static Navigation_headerManager headerManager;
    LinearLayout background;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    public ImageView avatar;
    TextView title,number;
    RecyclerView recyclerView;
    Adapter_navigation adapter;
    ActionBarDrawerToggle mActionBarDrawerToggle;
    DrawerLayout mDrawerLayout;
    RelativeLayout container_header;
    ImageView tempImageView;
    TextView tempTextView;
    View tempView;

    /**
     * Returns a fresh fragment with no arguments Bundle; everything it needs lives in the statics
     * set here, so a fragment recreated without this call sees whatever values the statics hold at
     * that time.
     */
    public static Fragment_NavigationDrawer newInstance(int gravity, DrawerLayout drawerLayout, Navigation_bodyManager itemsClickListener, Navigation_headerManager manager, int headerLayout,int navigationFileId) {
        Fragment_NavigationDrawer.gravity =gravity;
        Fragment_NavigationDrawer.drawerLayout =drawerLayout;
        Fragment_NavigationDrawer.itemsClickListener =itemsClickListener;
        Fragment_NavigationDrawer.headerManager =manager;
        Fragment_NavigationDrawer.headerLayout =headerLayout;
        Fragment_NavigationDrawer.navigationFileId =navigationFileId;

        return new Fragment_NavigationDrawer();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        //initialize Layout and Header
        if(gravity== Gravity.RIGHT) view=inflater.inflate(R.layout.fragment_navigation_drawer_right, container, false);
        else view=inflater.inflate(R.layout.fragment_navigation_drawer_left, container, false);
        container_header=view.findViewById(R.id.containerR_header);
        // Because it is inflated with a null root, the header's own root layout_* attributes are
        // dropped, and addView gives it container_header's default layout params.
        View v = View.inflate(getActivity(),headerLayout, null);
        container_header.addView(v);

        background=view.findViewById(R.id.containerL_background);
        background.setOnClickListener(this);
        title=view.findViewById(R.id.textview_title);
        number=view.findViewById(R.id.textview_number);
        // The avatar is the header's own picture.
        avatar=view.findViewById(R.id.imageview_avatar);

        // The manager receives the whole fragment view, including the header just added, before it
        // is returned.
        headerManager.headerInitializer(view);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Utils(getActivity());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sp=getActivity().getSharedPreferences("modules",Context.MODE_PRIVATE);
        editor = sp.edit();
        // Uses the static drawerLayout from newInstance and passes no toolbar, so the toggle is
        // created without one.
        setUp(drawerLayout,null);
    }



    /**
     * Must run after the fragment's view is in the activity, because the RecyclerView is looked up
     * through getActivity().findViewById rather than through the fragment view.
     */
    public void setUp( DrawerLayout drawerLayout, Toolbar toolBar) {
        mDrawerLayout = drawerLayout;
        // Both overrides only call super, leaving the toggle's default open and close handling.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(),drawerLayout, toolBar,R.string.Open,R.string.Close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

        }; mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);

        adapter = new Adapter_navigation(getActivity(),gravity,navigationFileId);
        recyclerView=getActivity().findViewById(R.id.recyclerViewNavigation);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row taps reach itemsClickListener only through this touch listener, which reads
        // adapter.navigations by position.
        recyclerView.addOnItemTouchListener(new RecyclerviewClickHandler(getActivity(), recyclerView, itemsClickListener));

    }

    /**
     * Needs onCreateView to have run first, since avatar, title and number are assigned only
     * there.
     */
    public void setDetails(Bitmap image,String nameStr,String numberStr){
        avatar.setImageBitmap(image);
        title.setText(nameStr);
        number.setText(numberStr);
    }

    @Override
    public void onClick(View view) {
        // Tapping the background area closes the drawer on the same side it was laid out on.
        if (view.getId() == R.id.containerL_background) {
            mDrawerLayout.closeDrawer(gravity);
        }

    }
    class RecyclerviewClickHandler implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private Navigation_bodyManager clickListener;

        public RecyclerviewClickHandler(Context context, final RecyclerView recyclerView, Navigation_bodyManager clickListener) {
            this.clickListener = clickListener;
            // Returning true from onSingleTapUp makes the detector's onTouchEvent report true on
            // the up event of a tap, and not on scrolls or flings.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // When the touch misses every row, child is null and the adapter position is -1, so
            // list.get throws and the empty catch lets the event pass through with no click.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            try{
                NAVIGATION navigations= adapter.navigations.get(recyclerView.getChildAdapterPosition(child));
                // The order matters: the null check comes first, and the gesture detector is fed
                // every event before the divider test, so it sees the down event that a tap's up
                // event needs. Entries typed "divider", in any letter case, are not forwarded.
                if (clickListener != null && gestureDetector.onTouchEvent(e) && !navigations.getType().equalsIgnoreCase("divider")) {
                    clickListener.onClick(child, recyclerView.getChildAdapterPosition(child),adapter.navigations,mDrawerLayout,gravity);
                }

            }
            catch (Exception ex){}

            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // the onTouchEvent below is never reached.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    /**
     * Highlights currentView and restores the row highlighted before, which is kept in tempView,
     * tempImageView and tempTextView. On the first call tempView is null, so the lookup throws,
     * the catch ignores it, and only the current row is styled.
     */
    private void highlightItem(View currentView) {
        try {
            tempImageView=tempView.findViewById(R.id.imageview_icon);
            tempTextView=tempView.findViewById(R.id.textview_title);
        }catch (Exception e){}
        ImageView currentImageView=currentView.findViewById(R.id.imageview_icon);
        TextView currentTextiew=currentView.findViewById(R.id.textview_title);


        // API 23 and above use the theme-aware getColor with a null theme, older levels use the
        // single-argument form, and both branches apply the same colors.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            currentView.setBackgroundColor(getActivity().getResources().getColor(R.color.navigation_selected,null));

            // SRC_ATOP tints the icon's opaque pixels with the color and keeps its transparent
            // ones, so the icon's shape stays.
            currentImageView.getDrawable().setColorFilter( new PorterDuffColorFilter(getActivity().getResources().
                    getColor(R.color.BLACK, null), PorterDuff.Mode.SRC_ATOP));

            currentTextiew.setTextColor(getActivity().getResources().getColor(R.color.BLACK,null));


            // Each reset is skipped when the same row is tapped again, so reselecting keeps the
            // highlight instead of clearing it.
            if(tempView!=null && currentView!=tempView) {
                tempView.setBackgroundColor(getActivity().getResources().getColor(R.color.TRANSPARENT,null));

            }

            if(tempImageView !=null && currentImageView!=tempImageView){

                tempImageView.getDrawable().setColorFilter( new PorterDuffColorFilter(getActivity().getResources().
                        getColor(R.color.HALF_BLACK, null), PorterDuff.Mode.SRC_ATOP));

            }

            if(tempTextView !=null && tempTextView!=currentTextiew ){

                tempTextView.setTextColor(getActivity().getResources().getColor(R.color.navigation_item_text_default,null));

            }
            // Remembered so the next call can restore this row.
            tempView=currentView;
            tempImageView=currentImageView;
            tempTextView=currentTextiew;


        } else  {

            currentView.setBackgroundColor(getActivity().getResources().getColor(R.color.navigation_selected));

            currentImageView.getDrawable().setColorFilter( new PorterDuffColorFilter(getActivity().getResources().
                    getColor(R.color.BLACK), PorterDuff.Mode.SRC_ATOP));

            currentTextiew.setTextColor(getActivity().getResources().getColor(R.color.BLACK));


            if(tempView!=null && currentView!=tempView) {
                tempView.setBackgroundColor(getActivity().getResources().getColor(R.color.TRANSPARENT));

            }

            if(tempImageView !=null && currentImageView!=tempImageView){

                tempImageView.getDrawable().setColorFilter( new PorterDuffColorFilter(getActivity().getResources().
                        getColor(R.color.HALF_BLACK), PorterDuff.Mode.SRC_ATOP));

            }

            if(tempTextView !=null && tempTextView!=currentTextiew){

                tempTextView.setTextColor(getActivity().getResources().getColor(R.color.navigation_item_text_default));

            }


            tempView=currentView;
            tempImageView=currentImageView;
            tempTextView=currentTextiew;

        }

    }

}
