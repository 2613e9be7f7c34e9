/*
 * Singleton enum that reports whether the app holds the INTERNET permission, which is the only
 * permission checked.
 */
package p.haeg.mediation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public enum PermissionChecker {

    INSTANCE;

    public static PermissionChecker[] getAll() {
        // Builds a new one-element array on each call.
        return new PermissionChecker[]{INSTANCE};
    }

    public PermissionStatus checkInternetPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            return PermissionStatus.HAVE_ALL_PERMISSIONS;
        } else {
            return PermissionStatus.MISSING_INTERNET_PERMISSION;
        }
    }

    public PermissionStatus getPermissionStatus(Context context) {
        PermissionStatus currentState = checkInternetPermission(context);
        // Both branches return the internet check's result unchanged.
        if (currentState == PermissionStatus.MISSING_INTERNET_PERMISSION) return PermissionStatus.MISSING_INTERNET_PERMISSION;

        return currentState;
    }

}
