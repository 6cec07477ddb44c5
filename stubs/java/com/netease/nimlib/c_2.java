// Stand-in for the IM SDK: its current-account cache.
package com.netease.nimlib;

public class c_2 {
    private static String account;

    /** The logged-in account, or null. */
    public static String k() {
        return account;
    }

    public static void a(String loggedIn) {
        account = loggedIn;
    }
}
