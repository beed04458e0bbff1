/*
 * Checks and requests three runtime permissions: fine location, reading external storage and the
 * camera. Each check compares ContextCompat.checkSelfPermission with PERMISSION_GRANTED. Each
 * request passes its own code, so the activity's result callback can tell which permission was
 * answered.
 */
package com.selvodor.carpin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The three permissions the onboarding asks for. The request codes are the ones
 * PermissionActivity.onRequestPermissionsResult handles (location 900, as PlaceSettingsFragment).
 */
public class PermissionUtils {
    /**
     * These codes must stay distinct from each other and from the activity's other request codes,
     * since the result handler tells the answers apart by code.
     */
    public static final int REQUEST_GALLERY = 123;
    public static final int REQUEST_CAMERA = 1888;
    public static final int REQUEST_LOCATION = 900;

    public static boolean isLocationGranted(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isGalleryGranted(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean isCameraGranted(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    /**
     * The request is asynchronous and returns nothing; the user's answer comes later to the
     * activity's onRequestPermissionsResult with code 900.
     */
    public static void requestLocation(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    public static void requestGallery(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY);
    }

    public static void requestCamera(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * True only for PERMISSION_GRANTED; a permission that was denied or never asked for gives
     * false.
     */
    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
