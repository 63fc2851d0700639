/*
 * Checks each named permission against the application context and answers true at the first one
 * not granted.
 */
package com.gartedex.proj;

import android.content.Context;
import android.content.pm.PackageManager;

/** Tells whether the app still lacks any of some permissions. */
public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Stops at the first missing permission; an empty argument list yields false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
