/*
 * Static helpers over one private SharedPreferences file named carpinPreferences, which each
 * method opens from the context on every call. Reads fall back to false, 0 or null when a key is
 * absent. Writes and clearAll use apply, so the in-memory values change at once and the disk write
 * happens in the background.
 */
package com.selvodor.carpin.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
  /**
   * Removes every key in the file, including the location-updates flag and any stored strings.
   */
  public static void clearAll(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    prefs.edit().clear().apply();
  }

  public static boolean getBoolean(Context context, String key) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    return prefs.getBoolean(key, false);
  }

  public static int getInt(Context context, String key) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    return prefs.getInt(key, 0);
  }

  /**
   * Reads the same stored value as getBoolean with the key requestLocationUpdates;
   * setLocationUpdatesRequested writes it.
   */
  public static boolean isLocationUpdatesRequested(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    return prefs.getBoolean("requestLocationUpdates", false);
  }

  /**
   * Null means the key was never written or has been cleared, so callers can test for presence
   * this way.
   */
  public static String getString(Context context, String key) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    return prefs.getString(key, null);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    prefs.edit().putBoolean(key, value).apply();
  }

  public static void putInt(Context context, String key, int value) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    prefs.edit().putInt(key, value).apply();
  }

  public static void putString(Context context, String key, String value) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    prefs.edit().putString(key, value).apply();
  }

  public static void setLocationUpdatesRequested(Context context, boolean requested) {
    SharedPreferences prefs = context.getSharedPreferences("carpinPreferences", Context.MODE_PRIVATE);
    prefs.edit().putBoolean("requestLocationUpdates", requested).apply();
  }
}
