/*
 * Handles one permission per call; each overload asks through its own host so the result callback
 * reaches that host.
 */
package com.galvavex.assistant.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限：已授予时返回 true；否则发起申请并返回 false，结果回到 onRequestPermissionsResult(requestCode)
 */
public class PermissionUtils {

    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static boolean checkPermission(Fragment fragment, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Requesting through the Fragment routes the result to the fragment's
        // onRequestPermissionsResult rather than the activity's, while the grant check uses the
        // fragment's activity.
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
