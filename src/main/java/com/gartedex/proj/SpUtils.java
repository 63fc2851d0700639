/*
 * Reads and writes strings in the private "config" preferences file, opening it by name on each
 * call.
 */
package com.gartedex.proj;

import android.content.Context;

/** Strings kept in the "config" preferences, the ones MainActivity opens. */
public class SpUtils {

    private static final String NAME = "config";

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a getString right after already sees the
        // value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A key never written reads as "".
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
