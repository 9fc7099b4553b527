/*
 * Holds a static helper that shows a string resource as a short or long Android toast.
 */
package com.briterel.arlib.utils;

import android.content.Context;

/**
 * Small helpers shared by the apps.
 */
public class arMisc {

    // Shows the string res_id as a toast, long when long_duration is true.
    public static void Toast(Context context, int res_id, boolean long_duration) {
        android.widget.Toast.makeText(context, res_id, long_duration ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

} // class
