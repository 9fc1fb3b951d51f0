/*
 * Listener given the new and previous scroll positions of a custom_scrollView.
 */
package com.cymetra.haj.android.interfaces;

import com.cymetra.haj.android.customViews.custom_scrollView;

public interface interface_scrollViewListener {
    void onScrollChanged(custom_scrollView scrollView, int x, int y, int oldx, int oldy);
}
