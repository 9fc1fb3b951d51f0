/*
 * Callback handed the navigation drawer's header view to set up.
 */
package com.telrovio.library.interfaces;

import android.view.View;

public interface Navigation_headerManager {
    void headerInitializer(View headerView);
}
