/*
 * Receives taps and long presses on navigation drawer items along with the position and item list;
 * clicks also get the drawer layout and an id.
 */
package com.telrovio.library.interfaces;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.telrovio.library.NAVIGATION;

import java.util.List;

public interface Navigation_bodyManager {
     void onClick(View view, int position, List<NAVIGATION> navigationList, DrawerLayout drawerLayout, int id);
     void onLongClick(View view, int position, List<NAVIGATION> navigationList);
}
