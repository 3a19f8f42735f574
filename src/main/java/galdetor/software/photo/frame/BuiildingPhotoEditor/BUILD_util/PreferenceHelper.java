package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's SharedPreferences, plus the rate dialog's switch for this process.
 */
public class PreferenceHelper {
    /** True when the process starts; "remind later" on the rate dialog turns it off. */
    public static boolean enabled = true;

    private static SharedPreferences preferences(Context context) {
        // One file per app, named after the package and private to it.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** An unset int reads 1, so the rate dialog shows on the first visit. */
    public static int getIntPref(Context context, String key) {
        return preferences(context).getInt(key, 1);
    }

    public static void putIntPref(Context context, String key, int value) {
        // apply() writes to disk later, but a read in this process sees the new value at once.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key) {
        // An unset boolean reads false.
        return preferences(context).getBoolean(key, false);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
