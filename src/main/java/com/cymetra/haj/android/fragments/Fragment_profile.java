/*
 * Shows the profile header (name, role, national id and a round avatar) and two tabs. The tabs
 * swap a personal-info child fragment and a travel-info child fragment inside one container.
 * onCreateView binds the views and click listeners. onActivityCreated then adds the personal tab,
 * loads the avatar from a file or a placeholder, and fills the text from the "user" preferences.
 * Tab clicks replace the fragment through the activity's fragment manager, adjust the edit and
 * done buttons, and record the tab in currentFragment. An image chosen in the picker comes back
 * through onActivityResult and is shown as the avatar.
 */
package com.cymetra.haj.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.gun0912.tedpermission.PermissionListener;
import com.telrovio.library.Utils;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.sampleClasses.PERSON;

import java.io.File;
import java.util.List;

public class Fragment_profile extends Fragment implements View.OnClickListener {

    //frameLayout container
    FrameLayout vFragmentContainer;
    //personal and travel info texts&icons
    TextView vpersonalInfoText, vtravelInfoText;
    ImageView vPersonalInfo, vTravelInfo;
    SharedPreferences sp;
    //buttons
    ImageButton vEditPersonalInfo, vDone, vBack;
    //name ,NI and rule TextViews
    TextView vName, vNid, vRule;
    //avatar ImageView
    ImageView vAvatar;
    //fragments
    Fragment_profile_personal_info fPersonal_info;
    Fragment_profile_travel_info fTravel_info;
    //fragment manager
    FragmentManager fragmentManager;
    //fragmentTransaction
    FragmentTransaction fragmentTransaction;
    /**
     * Tracks which tab is showing, so selectPersonalinfo resets read mode only when coming from
     * the travel tab.
     */
    String currentFragment = PERSONAL_INFO;
    Utils lUtils;
    com.cymetra.haj.android.Utils utils;
    /**
     * Not assigned in this class; whatever it holds when the travel tab is picked is handed to
     * that fragment.
     */
    public PERSON caravanManager;
    PermissionListener permissionListener;
    private static final String TRAVEL_INFO = "travelInfo";
    private static final String PERSONAL_INFO = "personalInfo";
    static final int PERMISSION_CALLBACK = 0;
    /**
     * Request code that is passed to the image picker and matched again in onActivityResult.
     */
    private static final int SELECT_IMAGE = 1;
    public String nationalNumber;
    public PERSON currentUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // initViews must run first, because initListeners registers the click listeners on the
        // fields it fills.
        initViews(view);
        initListeners();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a MainActivity, or this cast throws; the reference is set before the
        // fragment is added.
        fPersonal_info.activity = (MainActivity) requireActivity();

        // The tag PERSONAL_INFO lets the manager find this fragment; later tab switches use
        // replace on the same container.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(vFragmentContainer.getId(), fPersonal_info, PERSONAL_INFO);
        fragmentTransaction.commit();

        lUtils = new Utils(requireContext());
        utils = new com.cymetra.haj.android.Utils(requireContext());

        // The avatar is read from a file named avatar in the app's external files directory, and
        // the bundled placeholder is used when that file does not exist.
        File file = new File(requireContext().getExternalFilesDir(null).getAbsolutePath() + "/avatar");

        if (file.exists()) {
            setAvatar(file);
        } else {
            setAvatar(R.drawable.ic_avatar_polaceholder);
        }

        // Must be assigned before initDetails, which reads name, rule and id from it.
        sp = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        //set name
        vName.setText(sp.getString("name", ""));

        initDetails();
    }

    /**
     * Missing keys fall back to "", so an empty profile shows blank fields.
     */
    private void initDetails() {
        vName.setText(sp.getString("name", ""));
        vRule.setText(sp.getString("rule", ""));
        // The stored id is decrypted with AES.decrypt, using a pass and key assembled from these
        // literals, and the result is shown as the national id.
        String pass = '.' + "android.com" + '/' + "DEV";
        String key = "Http://google" + 'c' + "om";
        String id = AES.decrypt(pass, key, sp.getString("id", ""));
        vNid.setText(id);

    }

    /**
     * Every lookup uses the inflated root. Both child fragments are created anew each time the
     * view is created, and the activity's fragment manager is used, not the child one.
     */
    private void initViews(View view) {
        vEditPersonalInfo = view.findViewById(R.id.imagebutton_editPersonalInfo);
        vDone = view.findViewById(R.id.imagebutton_done);
        vBack = view.findViewById(R.id.imagebutton_back);
        vName = view.findViewById(R.id.textview_name);
        vNid = view.findViewById(R.id.textview_Nid);
        vRule = view.findViewById(R.id.textview_rule);
        vPersonalInfo = view.findViewById(R.id.imageview_personalInfo);
        vTravelInfo = view.findViewById(R.id.imageview_travelInfo);
        vAvatar = view.findViewById(R.id.imageview_avatar);
        vpersonalInfoText = view.findViewById(R.id.textview_personalInfoText);
        vtravelInfoText = view.findViewById(R.id.textview_travelInfoText);
        vFragmentContainer = view.findViewById(R.id.fragmentContainer);
        fPersonal_info = new Fragment_profile_personal_info();
        fTravel_info = new Fragment_profile_travel_info();
        fragmentManager = requireActivity().getSupportFragmentManager();

    }

    private void initListeners() {
        vEditPersonalInfo.setOnClickListener(this);
        vDone.setOnClickListener(this);
        vBack.setOnClickListener(this);
        vPersonalInfo.setOnClickListener(this);
        vTravelInfo.setOnClickListener(this);
        // When permission is granted, the image picker opens with SELECT_IMAGE; when it is denied,
        // nothing happens.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                utils.startImagePicker(requireActivity(), SELECT_IMAGE);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only four ids are handled; the done button's case does nothing, and clicks from any
        // other view fall through.
        switch (v.getId()) {

            case R.id.imagebutton_editPersonalInfo:

                shiftToEditMode();

                break;
            case R.id.imagebutton_done:

                break;
            case R.id.imageview_personalInfo:

                selectPersonalinfo();

                break;
            case R.id.imageview_travelInfo:

                selectTravelInfo();

                break;
        }
    }

    private void setAvatar(android.net.Uri uri) {
        Glide.with(requireContext())
                .load(uri)
                .apply(RequestOptions.circleCropTransform())
                .into(vAvatar);
    }

    /**
     * A signature built from the current time makes Glide skip any cached copy on each load, so a
     * rewritten avatar file shows its new content; the Uri and resource overloads only
     * circle-crop.
     */
    private void setAvatar(File file) {
        Glide.with(requireContext())
                .load(file)
                .apply(RequestOptions.circleCropTransform().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                .into(vAvatar);
    }

    private void setAvatar(int res) {
        Glide.with(requireContext())
                .load(res)
                .apply(RequestOptions.circleCropTransform())
                .into(vAvatar);
    }

    private void selectPersonalinfo() {
        vpersonalInfoText.setTextColor(Color.WHITE);
        vtravelInfoText.setTextColor(Color.BLACK);
        vPersonalInfo.setImageResource(R.drawable.ic_mono_right_rounded_background_on);
        vTravelInfo.setImageResource(R.drawable.ic_mono_left_rounded_background_off);

        // Replaces whatever is in the container with the same personal-info instance, keeping its
        // state.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(vFragmentContainer.getId(), fPersonal_info, PERSONAL_INFO);
        fragmentTransaction.commit();

        // Coming from the travel tab, the done button is hidden and the personal fragment is
        // returned to read mode.
        if (!currentFragment.equals(PERSONAL_INFO)) {
            vDone.setVisibility(View.GONE);

            fPersonal_info.shiftToReadMode();
        }
        currentFragment = PERSONAL_INFO;
    }

    private void selectTravelInfo() {
        vtravelInfoText.setTextColor(Color.WHITE);
        vpersonalInfoText.setTextColor(Color.BLACK);
        vTravelInfo.setImageResource(R.drawable.ic_mono_left_rounded_background_on);
        vPersonalInfo.setImageResource(R.drawable.ic_mono_right_rounded_background_off);

        fragmentTransaction = fragmentManager.beginTransaction();
        // The manager is handed over before the transaction commits, so the travel fragment has it
        // when it starts.
        fTravel_info.caravanManager = caravanManager;
        fragmentTransaction.replace(vFragmentContainer.getId(), fTravel_info, TRAVEL_INFO);
        fragmentTransaction.commit();

        // Both buttons are hidden on the travel tab, and the personal fragment leaves edit mode
        // even though it is being replaced.
        vEditPersonalInfo.setVisibility(View.GONE);
        vDone.setVisibility(View.GONE);
        fPersonal_info.shiftToReadMode();

        currentFragment = TRAVEL_INFO;

    }

    /**
     * Swaps the edit button for the done button and puts the personal fragment into edit mode.
     */
    private void shiftToEditMode() {
        vEditPersonalInfo.setVisibility(View.GONE);
        vDone.setVisibility(View.VISIBLE);
        fPersonal_info.shiftToEditMode();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar changes only for this request code with RESULT_OK and non-null data. The Uri
        // is only displayed; nothing in this method writes the avatar file that onActivityCreated
        // reads.
        if (requestCode == SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    setAvatar(uri);
                }

            }
        }
    }
}
