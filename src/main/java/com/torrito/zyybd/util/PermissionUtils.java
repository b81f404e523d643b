/*
 * Adds a permission name to a caller-supplied list only when the given activity does not currently
 * hold that permission.
 */
package com.torrito.zyybd.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class PermissionUtils {
    public static void checkPermissionReq(Activity activity, String permissionName, List<String> permissionList){
        if (ContextCompat.checkSelfPermission(activity, permissionName)
                != PackageManager.PERMISSION_GRANTED) {
            // No duplicate check, so repeated calls add the name again; the list must be mutable.
            permissionList.add(permissionName);
        }
    }
}
