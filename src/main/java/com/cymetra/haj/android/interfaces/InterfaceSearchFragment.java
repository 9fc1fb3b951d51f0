/*
 * Callback for a search fragment to report a chosen place and ask for its removal.
 */
package com.cymetra.haj.android.interfaces;

import com.cymetra.haj.android.sampleClasses.PLACE_newer;

public interface InterfaceSearchFragment {
    public abstract void selectPlace(PLACE_newer place);
    void removeFragment();
}
