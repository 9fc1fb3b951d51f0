/* Stand-in for TedPermission (stubs/), which no registry serves: checks the permissions and asks for the missing ones. */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private int deniedMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) { this.context = context; }

    public static TedPermission with(Context context) { return new TedPermission(context); }

    public TedPermission setPermissionListener(PermissionListener listener) { this.listener = listener; return this; }
    public TedPermission setDeniedMessage(int stringRes) { deniedMessage = stringRes; return this; }
    public TedPermission setPermissions(String... permissions) { this.permissions = permissions; return this; }

    public void check() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
        } else if (context instanceof FragmentActivity) {
            RequestFragment f = new RequestFragment();
            f.owner = this;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(f, "tedpermission").commitNowAllowingStateLoss();
            f.requestPermissions(missing.toArray(new String[0]), 1);
        } else {
            // A context that is not a FragmentActivity gets a denial here without any request,
            // while the library asks through its own activity and so works from any Context.
            denied(missing);
        }
    }

    List<String> missing() {
        List<String> out = new ArrayList<>();
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) out.add(p);
        return out;
    }

    void denied(List<String> missing) {
        // A Toast shows the denied message here, where the library shows it in a dialog.
        if (deniedMessage != 0) Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
        listener.onPermissionDenied(missing);
    }

    public static class RequestFragment extends Fragment {
        TedPermission owner;

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
            List<String> missing = owner.missing();
            if (missing.isEmpty()) owner.listener.onPermissionGranted();
            else owner.denied(missing);
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
