/*
 * Opens the system app-details settings screen for this app. The package URI built from the
 * activity's own package name selects the page, and no result is requested.
 */
package com.brarerio.matisse_android_plugin.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class MatisseUtil {
    /**
     * 打开本应用的详情设置页，被永久拒绝的权限只能在那里开启
     */
    public static void getAppDetailSettingIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
