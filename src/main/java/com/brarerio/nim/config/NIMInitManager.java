/*
 * Singleton that applies the saved status-bar notification settings to the SDK.
 */
package com.brarerio.nim.config;

import com.brarerio.nim.preference.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * SDK 初始化之后的设置：消息提醒
 */
public class NIMInitManager {
    private static final NIMInitManager instance = new NIMInitManager();

    public static NIMInitManager getInstance() {
        return instance;
    }

    /**
     * 按保存的通知栏配置开启消息提醒
     */
    public void init(boolean register) {
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        // Nothing happens when register is false or when UserPreferences has never saved a config;
        // the SDK's notification config is then left as it was.
        if (register && config != null) {
            NIMClient.updateStatusBarNotificationConfig(config);
        }
    }
}
