/*
 * Wraps ActivityCompat permission calls as extensions on AppCompatActivity. The receiver itself is
 * not read, so the check uses BaseContext.context and the other two act on the activity argument.
 */
package com.torvifen.base.ext

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.torvifen.base.utils.BaseContext

fun AppCompatActivity.checkSelfPermissionCompat(permission: String): Int {
    // The result is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
    return ActivityCompat.checkSelfPermission(BaseContext.context, permission)
}

fun AppCompatActivity.shouldShowRequestPermissionRationaleCompat(
    activity: Activity,
    permission: String
): Boolean {
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
}

fun AppCompatActivity.requestPermissionsCompat(
    activity: Activity,
    permissionArray: Array<String>,
    requestCode: Int
) {
    // The outcome arrives in the activity's onRequestPermissionsResult with this requestCode.
    return ActivityCompat.requestPermissions(activity, permissionArray, requestCode)
}
