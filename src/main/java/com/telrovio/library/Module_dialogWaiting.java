package com.telrovio.library;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A "please wait" spinner that the user cannot cancel. Dismissing it is safe at any time, also
 * right after the show or after the state was saved.
 */
public class Module_dialogWaiting extends DialogFragment {
    private boolean dismissed;

    public Module_dialogWaiting() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(48, 48, 48, 48);
        row.addView(new ProgressBar(requireContext()));
        TextView text = new TextView(requireContext());
        text.setText("لطفا صبر کنید…");
        text.setPadding(32, 0, 32, 0);
        row.addView(text);
        return new AlertDialog.Builder(requireContext()).setView(row).create();
    }

    /** A dismiss that comes before the dialog is added takes effect once it is. */
    @Override
    public void dismiss() {
        dismissed = true;
        if (isAdded()) dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dismissed) dismissAllowingStateLoss();
    }
}
