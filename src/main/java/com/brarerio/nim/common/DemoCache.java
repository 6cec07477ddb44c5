/*
 * Static holder for the application Context that Preferences needs, so setContext must run before
 * any preference is read or written.
 */
package com.brarerio.nim.common;

import android.content.Context;

/**
 * 应用的 Context 与当前账号
 */
public class DemoCache {
    private static Context context;
    private static String account;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Storing the application context means that passing in an Activity does not keep that
        // Activity referenced.
        DemoCache.context = context.getApplicationContext();
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static void clear() {
        account = null;
    }
}
