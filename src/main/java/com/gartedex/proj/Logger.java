/*
 * Writes error messages to Android's log under the caller's tag.
 */
package com.gartedex.proj;

import android.util.Log;

/** The app's log. */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
