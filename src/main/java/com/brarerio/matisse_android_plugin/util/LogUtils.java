/*
 * Static helpers that pass a tag and message to android.util.Log at info, error or warning level;
 * appending an empty string turns a null message into "null".
 */
package com.brarerio.matisse_android_plugin.util;

import android.util.Log;

import androidx.annotation.NonNull;

public class LogUtils {
    public static void i(@NonNull String tag, @NonNull String msg) {
        Log.i(tag, msg + "");
    }

    public static void e(@NonNull String tag, @NonNull String msg) {
        Log.e(tag, msg + "");
    }

    public static void w(@NonNull String tag, @NonNull String msg) {
        Log.w(tag, msg + "");
    }
}
