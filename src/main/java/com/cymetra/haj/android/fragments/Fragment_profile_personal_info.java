/*
 * Shows the stored caravan details (line, maktab, color) and the name and address of the lodging
 * at four places, all read from the "user" SharedPreferences, and starts navigation to one place
 * after fine-location permission is granted. onCreateView binds the views and click handlers, then
 * onActivityCreated opens the preferences, fills the views and builds the permission listener, so
 * navigation clicks depend on both steps having run. A click stores the chosen Place in a field
 * and asks TedPermission for permission. On a grant, the listener reads that field to choose which
 * stored coordinate string to parse and hand to the activity.
 */
package com.cymetra.haj.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.sampleClasses.PERSON;

import java.util.List;

public class Fragment_profile_personal_info extends Fragment implements View.OnClickListener {

    /**
     * These three fields are made read-only in initViews: each one's key listener is kept in its
     * tag and then removed.
     */
    EditText vMaktab;
    EditText vColor;
    EditText vLine;

    TextView vNameArafat;
    TextView vNameMecca;
    TextView vNameMedina;
    TextView vNameMenna;

    TextView vAddressArafat;
    TextView vAddressMecca;
    TextView vAddressMedina;
    TextView vAddressMenna;

    ImageButton vNavigateArafat;
    ImageButton vNavigateMecca;
    ImageButton vNavigateMedina;
    ImageButton vNavigateMenna;

    Group vGroupClearButtons;

    TextView vAddress;

    SharedPreferences sp;

    /**
     * Used by the grant callback to open navigation, but it is not assigned in this class, so the
     * host has to set it before a navigate button is tapped.
     */
    public MainActivity activity;

    /**
     * The place field holds the destination of the last tapped navigate button. It is null until
     * the first click, and each click overwrites it before the permission check.
     */
    private enum Place{mecca,medina,arafat,menna}
    Place place=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_personal_info, container, false);
        initViews(view);
        initClicks();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The private "user" preferences file is also read by the other fragments in this package.
        sp = requireContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        //***********************************
        //init data
        //***********************************
        initDetails();

        // Built after sp is set because the grant callback reads sp. The one instance is reused by
        // every navigate click, and place tells it which destination was chosen.
        permissionListener=new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                switch (place){
                    case mecca:
                        // Coordinates are stored as one "lat,lng" string, and splitting on the
                        // comma gives [lat, lng]. For example, "21.42,39.82" becomes 21.42 and
                        // 39.82. A missing key falls back to "21,21", which gives 21.0 and 21.0. A
                        // value that is not numeric makes Double.valueOf throw
                        // NumberFormatException.
                        String[] locationMecca = sp.getString("latlng_mecca", "21,21").split(",");
                        activity.showPlaceWithNavigation(Double.valueOf(locationMecca[0]), Double.valueOf(locationMecca[1]));
                        break;
                    case arafat:
                        String[] locationArafat = sp.getString("latlng_arafat", "21,21").split(",");
                        activity.showPlaceWithNavigation(Double.valueOf(locationArafat[0]), Double.valueOf(locationArafat[1]));
                        break;
                    case medina:
                        String[] locationMedina = sp.getString("latlng_medina", "21,21").split(",");
                        activity.showPlaceWithNavigation(Double.valueOf(locationMedina[0]), Double.valueOf(locationMedina[1]));
                        break;
                    case menna:
                        String[] locationMenna = sp.getString("latlng_menna", "21,21").split(",");
                        activity.showPlaceWithNavigation(Double.valueOf(locationMenna[0]), Double.valueOf(locationMenna[1]));
                        break;
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // On denial only a short fixed toast is shown and no navigation starts.
                Toast.makeText(requireContext(), "بدون اعطای مجوز مکان امکان مسیریابی وجود ندارد", Toast.LENGTH_SHORT).show();
            }
        };
    }

    PermissionListener permissionListener;

    /**
     * Missing keys default to "", so their views are blank. Each name view gets a fixed label
     * before the value, so a missing name_arafat leaves just the label.
     */
    private void initDetails() {
        vLine.setText(sp.getString("line", ""));
        vMaktab.setText(sp.getString("maktab", ""));
        vColor.setText(sp.getString("color", ""));


        vAddressMenna.setText(sp.getString("address_menna", ""));
        vAddressMedina.setText(sp.getString("address_medina", ""));
        vAddressMecca.setText(sp.getString("address_mecca", ""));
        vAddressArafat.setText(sp.getString("address_arafat", ""));

        vNameArafat.setText("عرفات : "+sp.getString("name_arafat", ""));
        vNameMecca.setText("هتل مکه : "+sp.getString("name_mecca", ""));
        vNameMedina.setText("هتل مدینه : "+sp.getString("name_medina", ""));
        vNameMenna.setText("منا : "+sp.getString("name_menna", ""));
    }

    /**
     * Calling setTag(getKeyListener()) and then setKeyListener(null) stops the keyboard from
     * editing each EditText. The original listener can still be retrieved from the view's tag.
     */
    private void initViews(View view) {
        vMaktab = view.findViewById(R.id.edittext_maktab);
        vMaktab.setTag(vMaktab.getKeyListener());
        vMaktab.setKeyListener(null);

        vColor = view.findViewById(R.id.edittext_color);
        vColor.setTag(vColor.getKeyListener());
        vColor.setKeyListener(null);

        vLine = view.findViewById(R.id.edittext_line);
        vLine.setTag(vLine.getKeyListener());
        vLine.setKeyListener(null);

        vNavigateMecca = view.findViewById(R.id.imagebutton_location_mecca);
        vNavigateMedina = view.findViewById(R.id.imagebutton_location_medina);
        vNavigateArafat = view.findViewById(R.id.imagebutton_location_arafat);
        vNavigateMenna = view.findViewById(R.id.imagebutton_location_menna);

        vNameArafat = view.findViewById(R.id.textview_name_arafat);
        vNameMecca = view.findViewById(R.id.textview_name_mecca);
        vNameMedina = view.findViewById(R.id.textview_name_medina);
        vNameMenna = view.findViewById(R.id.textview_name_menna);

        vAddressArafat = view.findViewById(R.id.textview_address_arafat);
        vAddressMecca = view.findViewById(R.id.textview_address_mecca);
        vAddressMedina = view.findViewById(R.id.textview_address_medina);
        vAddressMenna = view.findViewById(R.id.textview_address_menna);

        vGroupClearButtons = view.findViewById(R.id.group_clearButtons);

        vAddress = view.findViewById(R.id.textview_address);
    }

    /**
     * Only the four navigate buttons are routed to onClick here.
     */
    private void initClicks() {
        vNavigateMecca.setOnClickListener(this);
        vNavigateMedina.setOnClickListener(this);
        vNavigateArafat.setOnClickListener(this);
        vNavigateMenna.setOnClickListener(this);
    }

    /**
     * Edit mode and read mode only show or hide the clear-button group. The EditTexts stay
     * non-editable either way.
     */
    public void shiftToEditMode() {
        vGroupClearButtons.setVisibility(View.VISIBLE);
    }

    public void shiftToReadMode() {
        vGroupClearButtons.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every case sets place before calling check(), because the shared listener reads place to
        // pick the stored coordinates. The whyPermission string is given to TedPermission as its
        // denial message.
        switch (v.getId()) {
            case R.id.imagebutton_location_mecca:
                //navigate to mecca
                place=Place.mecca;
                TedPermission.with(requireContext()).setPermissionListener(permissionListener).setDeniedMessage(R.string.whyPermission)
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION).check();
                break;
            case R.id.imagebutton_location_medina:
                place=Place.medina;
                TedPermission.with(requireContext()).setPermissionListener(permissionListener).setDeniedMessage(R.string.whyPermission)
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION).check();
                break;
            case R.id.imagebutton_location_arafat:
                place=Place.arafat;

                TedPermission.with(requireContext()).setPermissionListener(permissionListener).setDeniedMessage(R.string.whyPermission)
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION).check();
                break;
            case R.id.imagebutton_location_menna:
                place=Place.menna;
                TedPermission.with(requireContext()).setPermissionListener(permissionListener).setDeniedMessage(R.string.whyPermission)
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION).check();
                break;
        }
    }

    /**
     * Overwrites line, color and maktab on screen with the given person's values, without writing
     * them to preferences. Line and maktab go through toString, so a null from either getter
     * throws NullPointerException.
     */
    public void init(PERSON caravanManager) {
        vLine.setText(caravanManager.getLine().toString());
        vColor.setText(caravanManager.getColor());
        vMaktab.setText(caravanManager.getMaktab().toString());
    }
}
