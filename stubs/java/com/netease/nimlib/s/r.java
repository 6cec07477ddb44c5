// Stand-in for the IM SDK: its uuid helper.
package com.netease.nimlib.s;

import java.util.UUID;

public class r {
    /** A new message uuid. */
    public static String b() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
