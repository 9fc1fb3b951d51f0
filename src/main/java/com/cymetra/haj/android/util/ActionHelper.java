/*
 * Shows or hides a loading view in an activity with a pull-up or pull-down animation, and switches
 * a set of other views off while loading and back on afterwards. hideLoading reverses showLoading
 * when it is given the same loading id and the same id array.
 */
package com.cymetra.haj.android.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cymetra.haj.android.R;

public class ActionHelper {

    public static void showLoading(Activity activity, int loadingResId, int[] disabledResId) {
        // A null array skips the toggling. Each id must resolve to a view in the activity, because
        // the result of findViewById is used without a null check.
        if (disabledResId != null)
            for (int i = 0; i < disabledResId.length ;i++)activity.findViewById(disabledResId[i]).setEnabled(false);
        Animation animUp = AnimationUtils.loadAnimation(activity, R.anim.pull_up);
        View layLoading = activity.findViewById(loadingResId);
        layLoading.setVisibility(View.VISIBLE);
        layLoading.startAnimation(animUp);
    }

    public static void hideLoading(Activity activity, int loadingResId, int[] disabledResId) {
        if (disabledResId != null)
            for (int i = 0; i < disabledResId.length ;i++)activity.findViewById(disabledResId[i]).setEnabled(true);
        Animation animDown = AnimationUtils.loadAnimation(activity, R.anim.pull_down);
        View layLoading = activity.findViewById(loadingResId);
        // INVISIBLE, unlike GONE, keeps the loading view's space in the layout while the pull-down
        // animation plays.
        layLoading.setVisibility(View.INVISIBLE);
        layLoading.startAnimation(animDown);
    }
}
