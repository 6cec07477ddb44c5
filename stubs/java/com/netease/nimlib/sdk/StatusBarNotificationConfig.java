// Stand-in for the IM SDK: how a new message shows in the status bar.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    /** The activity a tap on the notification opens. */
    public Class<? extends Activity> notificationEntrance;
    public String notificationSound;
}
