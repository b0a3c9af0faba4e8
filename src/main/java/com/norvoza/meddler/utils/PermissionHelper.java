/*
 * Wraps the runtime permission API for one permission at a time. getPermission either starts a
 * system request, whose answer comes back through the activity's onRequestPermissionsResult with
 * the given request code, or calls the listener at once when the permission is already held.
 */
package com.norvoza.meddler.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    public static void getPermission(Activity activity, int request, String permission, OnPermissionListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    request);
        } else {
            listener.permissionAlreadyGranted(permission);
        }
    }

    public static boolean isPermissionGranted(int[] grantResults) {
        // Reads only the first result, matching the one-element request that getPermission sends.
        // An empty array, as from a cancelled request, counts as denied.
        return grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionAlreadyGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
            == PackageManager.PERMISSION_GRANTED;
    }

    public interface OnPermissionListener {
        void permissionAlreadyGranted(String permission);
    }
}
