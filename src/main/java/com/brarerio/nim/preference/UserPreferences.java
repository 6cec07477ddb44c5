/*
 * Persists a StatusBarNotificationConfig as five separate keys in the shared Kit preferences and
 * rebuilds it on demand for NIMInitManager. Only the LED colour and timing, the sound and the
 * entrance Activity are kept. Every other field of a restored config keeps whatever the
 * no-argument constructor gives it.
 */
package com.brarerio.nim.preference;

import android.app.Activity;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 用户设置：消息提醒开关与通知栏配置
 */
public class UserPreferences {
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    /**
     * Prefix for each stored field; the LED colour, for example, lives under
     * status_config_ledARGB.
     */
    private static final String KEY_STATUS_CONFIG = "status_config_";

    public static boolean getNotificationToggle() {
        return Preferences.preferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        // The entrance class is stored by its name, or null when unset, and getStatusConfig turns
        // that name back into a Class.
        Preferences.preferences().edit()
                .putInt(KEY_STATUS_CONFIG + "ledARGB", config.ledARGB)
                .putInt(KEY_STATUS_CONFIG + "ledOnMs", config.ledOnMs)
                .putInt(KEY_STATUS_CONFIG + "ledOffMs", config.ledOffMs)
                .putString(KEY_STATUS_CONFIG + "entrance", config.notificationEntrance == null ? null : config.notificationEntrance.getName())
                .putString(KEY_STATUS_CONFIG + "sound", config.notificationSound)
                .apply();
    }

    /**
     * 未保存过时为 null
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        SharedPreferences preferences = Preferences.preferences();
        // setStatusConfig always writes ledARGB, so the presence of that key tells a saved config
        // apart from none.
        if (!preferences.contains(KEY_STATUS_CONFIG + "ledARGB")) {
            return null;
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.ledARGB = preferences.getInt(KEY_STATUS_CONFIG + "ledARGB", 0);
        config.ledOnMs = preferences.getInt(KEY_STATUS_CONFIG + "ledOnMs", 0);
        config.ledOffMs = preferences.getInt(KEY_STATUS_CONFIG + "ledOffMs", 0);
        config.notificationSound = preferences.getString(KEY_STATUS_CONFIG + "sound", null);
        String entrance = preferences.getString(KEY_STATUS_CONFIG + "entrance", null);
        try {
            config.notificationEntrance = entrance == null ? null : Class.forName(entrance).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // An entrance class that can no longer be found only clears the entrance; the LED and
            // sound values are still returned.
            config.notificationEntrance = null;
        }
        return config;
    }
}
