/*
 * Shows the caravan number, the collection number, and the names and phone numbers of the manager,
 * the deputy and the rouhani contact, all read from the "user" SharedPreferences. It also opens
 * the phone dialer for one of the three numbers. onCreateView binds the views and the three call
 * buttons, and onActivityCreated fills the text from preferences. Click handling reads sp, so it
 * relies on onActivityCreated having run.
 */
package com.cymetra.haj.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.sampleClasses.PERSON;

public class Fragment_profile_travel_info extends Fragment implements View.OnClickListener {

    TextView vCaravanNumber;
    TextView vCollectionNumber;

    TextView vDeputyName;
    TextView vManagerName;
    TextView vRouhaniName;

    TextView vManagerNumber;
    TextView vDeputyNumber;
    TextView vRouhaniNumber;

    ImageButton vCallManager;
    ImageButton vCallDeputy;
    ImageButton vCallRouhani;

    PERSON caravanManager;

    SharedPreferences sp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_travel_info, container, false);
        initViews(view);
        initClicks();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every key defaults to "", so a missing entry shows an empty view instead of failing. The
        // caravan number is stored under the key "pg".
        sp=requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        //***********************************
        //Init Data
        //***********************************
        vCaravanNumber.setText(sp.getString("pg", ""));
        vCollectionNumber.setText(sp.getString("collectionNumber", ""));
        vManagerNumber.setText(sp.getString("managerNumber", ""));
        vDeputyNumber.setText(sp.getString("deputyNumber", ""));
        vRouhaniNumber.setText(sp.getString("rouhaniNumber", ""));

        vManagerName.setText(sp.getString("managerName", ""));
        vDeputyName.setText(sp.getString("deputyName", ""));
        vRouhaniName.setText(sp.getString("rouhaniName", ""));
    }

    private void initViews(View view) {
        vCaravanNumber = view.findViewById(R.id.textview_caravanNumber);
        vCollectionNumber = view.findViewById(R.id.textview_collectionNumber);

        vManagerName = view.findViewById(R.id.textview_managerName);
        vDeputyName = view.findViewById(R.id.textview_deputyName);
        vRouhaniName = view.findViewById(R.id.textview_rouhaniName);

        vManagerNumber = view.findViewById(R.id.textview_managerCallNumber);
        vDeputyNumber = view.findViewById(R.id.textview_deputyCallNumber);
        vRouhaniNumber = view.findViewById(R.id.textview_rouhaniCallNumber);

        vCallManager = view.findViewById(R.id.imagebutton_managerCall);
        vCallDeputy = view.findViewById(R.id.imagebutton_deputyCall);
        vCallRouhani = view.findViewById(R.id.imagebutton_rouhaniCall);
    }

    private void initClicks() {
        vCallManager.setOnClickListener(this);
        vCallDeputy.setOnClickListener(this);
        vCallRouhani.setOnClickListener(this);
    }

    public void init(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
        // number is read from preferences at click time, not from the TextView. For example, a
        // stored "12345" gives the URI tel:12345, and a missing key gives tel: with no number.
        switch (v.getId()) {
            case R.id.imagebutton_managerCall:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(String.format("tel:%s", sp.getString("managerNumber", ""))));
                requireActivity().startActivity(intent);
                break;
            case R.id.imagebutton_deputyCall:
                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                intent1.setData(Uri.parse(String.format("tel:%s", sp.getString("deputyNumber", ""))));
                requireActivity().startActivity(intent1);
                break;
            case R.id.imagebutton_rouhaniCall:
                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                intent2.setData(Uri.parse(String.format("tel:%s", sp.getString("rouhaniNumber", ""))));
                requireActivity().startActivity(intent2);
                break;
        }
    }
}
