/*
 * Stand-in for AndPermission's onRequestPermissionsResult (no served version of the library has
 * it). The app makes no AndPermission request, so there is nothing to hand the result on to.
 */
package com.yanzhenjie.permission;

import android.app.Activity;

public class AndPermission {
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
