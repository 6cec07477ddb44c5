/*
 * Stores login state as strings in the private SharedPreferences file Kit, which UserPreferences
 * shares through preferences(). Every access goes through DemoCache's context, so
 * DemoCache.setContext must have run first. Writes use apply, so later reads see the value at once
 * while the disk write happens in the background.
 */
package com.brarerio.nim.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarerio.nim.common.DemoCache;

/**
 * 保存的登录账号、token 与当前群 id
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";
    private static final String KEY_CURRENT_TIDS = "current_tids";

    public static void saveUserAccount(String account) {
        save(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return get(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        save(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return get(KEY_USER_TOKEN);
    }

    public static void saveCurrentTids(String tids) {
        save(KEY_CURRENT_TIDS, tids);
    }

    /**
     * 注销后不再自动登录
     */
    public static void removeAccountCache() {
        // A single editor removes all three keys together, so getUserAccount and getUserToken both
        // return null afterwards.
        preferences().edit().remove(KEY_USER_ACCOUNT).remove(KEY_USER_TOKEN).remove(KEY_CURRENT_TIDS).apply();
    }

    private static void save(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    private static String get(String key) {
        return preferences().getString(key, null);
    }

    static SharedPreferences preferences() {
        return DemoCache.getContext().getSharedPreferences("Kit", Context.MODE_PRIVATE);
    }
}
