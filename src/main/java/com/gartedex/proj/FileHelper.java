/*
 * Keeps the Context it was built with and offers nothing more.
 */
package com.gartedex.proj;

import android.content.Context;

public class FileHelper {

    private final Context context;

    public FileHelper(Context context) {
        this.context = context;
    }
}
