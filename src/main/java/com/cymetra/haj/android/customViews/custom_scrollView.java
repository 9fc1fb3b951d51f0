/*
 * A ScrollView that reports each scroll position change to one optional listener, passing itself
 * with the new and old x and y offsets.
 */
package com.cymetra.haj.android.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cymetra.haj.android.interfaces.interface_scrollViewListener;

public class custom_scrollView extends ScrollView
{

    /**
     * Only one listener is held: setting a new one replaces the old, and null turns reporting off.
     */
    private interface_scrollViewListener scrollViewListener = null;

    public custom_scrollView(Context context) {
        super(context);
    }

    public custom_scrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public custom_scrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public custom_scrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollViewListener(interface_scrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        // The superclass runs first so its own scroll handling is done before the listener sees
        // the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
}
