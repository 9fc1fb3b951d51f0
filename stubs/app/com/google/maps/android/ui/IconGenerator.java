/* Stand-in for the Maps utility library (stubs/): holds the view that a marker icon is made from. */
package com.google.maps.android.ui;

import android.content.Context;
import android.view.View;

public class IconGenerator {
    private View content;

    public IconGenerator(Context context) { }

    public void setContentView(View view) { content = view; }
}
