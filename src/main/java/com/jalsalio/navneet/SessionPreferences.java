/*
 * Wraps one private SharedPreferences file, "upreference", in static getters and setters for
 * session values such as user name, password, designation and update flags, plus generic string
 * and int accessors. The shared static field is null until setApplicationContext runs, so that
 * call must come first. Before it does, every accessor catches the NullPointerException and logs
 * it; getters return a fallback ("", null or 0 depending on the method) and setters drop the
 * write. Each setter commits synchronously and ignores commit's boolean result.
 */
package com.jalsalio.navneet;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionPreferences {

    /**
     * Shared by every method and package-visible, so any class in the package can replace it; it
     * stays null until setApplicationContext succeeds.
     */
    static SharedPreferences preferences;

    private static String TAG = "AppSession";

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public static void removePreference(String key) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.remove(key);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "clearPreference " + e.toString());
        }
    }

    /**
     * Returns "" both before setup and when the key is unset, so the two cases cannot be told
     * apart; getDesignation, by contrast, returns null before setup.
     */
    public static String getUpdated() {
        String deviceid = "";
        try {
            deviceid = preferences.getString("u_updated", "");
        } catch (NullPointerException e) {
            Log.e(TAG, "getFromPreference " + e.toString());
        }
        return deviceid;

    }

    public static String getForcefullyUpdated() {
        String deviceid = "";
        try {
            deviceid = preferences.getString("forcefully_updated", "");
        } catch (NullPointerException e) {
            Log.e(TAG, "getFromPreference " + e.toString());
        }
        return deviceid;
    }

    public static String getDesignationValue() {
        String value = getDesignation();
        return value;
    }

    /**
     * Returns null if called before setApplicationContext and "" if the key was never written, so
     * callers must check for both.
     */
    public static String getDesignation() {
        String deviceid = null;
        try {
            deviceid = preferences.getString("designation", "");
        } catch (NullPointerException e) {
            Log.e(TAG, "getFromPreference " + e.toString());
        }
        return deviceid;
    }

    /**
     * Example: a stored "600" returns 600; a null result (before setup) or "" returns 400; "abc"
     * throws NumberFormatException, which is caught and logged, so 400 is returned.
     */
    public static int getImageDimension() {
        String dimension = getPreference(AppConstants.imageDimensionKey);
        int default_imagedimension = AppConstants.defaultImageDimension;
        try {
            if (dimension != null && dimension.length() > 0) {
                return Integer.parseInt(dimension);
            }
        } catch (Exception e) {
            Log.e("AppSession",
                    "getImgDimension > Exception:" + e);
        }
        return default_imagedimension;
    }

    /**
     * Returns 0 both when the key is missing and before setup. A key stored as a string makes
     * getInt throw ClassCastException, which this method does not catch.
     */
    public static int getIntPreference(String key) {
        int update = 0;
        try {
            update = preferences.getInt(key, 0);
        } catch (NullPointerException e) {
            Log.e(TAG, "getBoolean " + e.toString());
        }
        return update;
    }

    public static String getPassword() {
        String deviceid = null;
        try {
            deviceid = preferences.getString("pwd", "");
        } catch (NullPointerException e) {
            Log.e(TAG, "getFromPreference " + e.toString());
        }
        return deviceid;
    }

    /**
     * Generic string read: null before setup and "" for a missing key, which is why
     * getImageDimension tests both.
     */
    public static String getPreference(String key) {
        String deviceid = null;
        try {
            deviceid = preferences.getString(key, "");
        } catch (NullPointerException e) {
            Log.e(TAG, "getFromPreference " + e.toString());
        }
        return deviceid;
    }

    public static String getUserNameValue() {
        String value = getUserName();
        return value;
    }

    /**
     * Reads the fixed key "u_name", which setUserName writes, not AppConstants.userNameKey.
     */
    public static String getUserName() {
        String deviceid = null;
        try {
            deviceid = preferences.getString("u_name", "");
        } catch (NullPointerException e) {
            Log.e(TAG, "getFromPreference " + e.toString());
        }
        return deviceid;
    }

    public static void setUpdated(String deviceid) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.putString("u_updated", deviceid);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "setToPreference " + e.toString());
        }
    }

    public static void setForcefullyUpdated(String deviceid) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.putString("forcefully_updated", deviceid);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "setToPreference " + e.toString());
        }
    }

    /**
     * Each call fetches the file again and replaces the shared field. A null context throws a
     * NullPointerException that is caught, leaving any earlier instance in place.
     */
    public static void setApplicationContext(Context context) {
        try {
            preferences = context.getSharedPreferences(
                    "upreference", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            Log.e(TAG, "setApplicationContext " + e.toString());
        }
    }

    public static void setDesignation(String deviceid) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.putString("designation", deviceid);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "setToPreference " + e.toString());
        }
    }

    /**
     * A key written here must be read back with getIntPreference; getPreference on it would throw
     * an uncaught ClassCastException.
     */
    public static void setIntPreference(String key, int value) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.putInt(key, value);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "setBoolean " + e.toString());
        }
    }

    /**
     * No dedicated getter exists in this class; the value can be read back with
     * getPreference("item_response").
     */
    public static void setItemResponse(String response) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.putString("item_response", response);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "setItemResponse " + e.toString());
        }
    }

    public static void setPassword(String deviceid) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.putString("pwd", deviceid);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "setToPreference " + e.toString());
        }
    }

    /**
     * Pairs with getPreference; each call commits synchronously before it returns.
     */
    public static void setPreference(String key, String value) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.putString(key, value);
            ed.putString(key, value);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "setToPreference " + e.toString());
        }
    }

    public static void setUserName(String deviceid) {
        SharedPreferences.Editor ed = null;
        try {
            ed = preferences.edit();
            ed.putString("u_name", deviceid);
            ed.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "setToPreference " + e.toString());
        }
    }

}
