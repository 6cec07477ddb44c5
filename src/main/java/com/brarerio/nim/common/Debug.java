/*
 * Debug logging in which appending "" turns a null message into the text null before it reaches
 * Log.d.
 */
package com.brarerio.nim.common;

import android.util.Log;

public class Debug {
    public static void log(String tag, String msg) {
        Log.d(tag, msg + "");
    }
}
