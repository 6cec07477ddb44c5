// Stand-in for the IM SDK: its clock helper.
package com.netease.nimlib.s;

public class t {
    /** The time now, in ms. */
    public static long a() {
        return System.currentTimeMillis();
    }
}
