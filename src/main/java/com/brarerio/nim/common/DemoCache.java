package com.brarerio.nim.common;

import android.content.Context;

/**
 * 应用的 Context（当前账号由 NimUIKit 保存）
 */
public class DemoCache {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    public static void setAccount(String account) {
    }

    public static void clear() {
    }
}
