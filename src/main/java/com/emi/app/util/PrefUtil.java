/*
 * A single lookup into the app's default SharedPreferences, with the key chosen by the caller.
 */
package com.emi.app.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtil {

    // Reads a value the app stored in its default SharedPreferences, "" when it has none.
    public static String get(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
