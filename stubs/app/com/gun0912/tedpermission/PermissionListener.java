/* Stand-in for TedPermission (stubs/), which no registry serves: checks the permissions and asks for the missing ones. */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();
    void onPermissionDenied(List<String> deniedPermissions);
}
