// Stand-in for the IM SDK: the client's entry point. Its services work against the in-process server
// (com.netease.nimlib.server.ImServer); every answer and event reaches the app on the main thread,
// after the call that caused it has returned.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.c_2;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    private static SDKOptions options;
    private static boolean notificationOn;

    /** With a saved account and token the client logs in by itself. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NIMClient.context = context.getApplicationContext();
        NIMClient.options = options;
        services.clear();
        c_2.a(null);
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getAccount()) && !TextUtils.isEmpty(loginInfo.getToken())) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        try {
            if (!services.containsKey(type)) {
                services.put(type, type.getDeclaredConstructor().newInstance());
            }
            return (T) services.get(type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        options.statusBarNotificationConfig = config;
    }

    /** Runs on the main thread, after the current call returns. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static <T> void post(List<Observer<T>> observers, T event) {
        post(() -> {
            for (Observer<T> observer : new ArrayList<>(observers)) {
                observer.onEvent(event);
            }
        });
    }

    /** Adds or removes an observer; true when it was added. */
    public static <T> boolean observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register && observer != null) {
            observers.add(observer);
        }
        return register && observer != null;
    }

    /** A file's place under the storage root, folder made. */
    public static String storage(String folder, String name) {
        String root = options != null && options.sdkStorageRootPath != null ? options.sdkStorageRootPath
                : new File(context.getCacheDir(), "nim").getPath();
        File dir = new File(root, folder);
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    /** With notifications on, a status bar notification for an incoming message, titled with its sender's name. */
    public static void notify(IMMessage msg) {
        StatusBarNotificationConfig config = options == null ? null : options.statusBarNotificationConfig;
        if (!notificationOn || config == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("nim_message", "Messages", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(config.ledARGB);
        manager.createNotificationChannel(channel);
        String title = options.userInfoProvider == null ? msg.getFromAccount()
                : options.userInfoProvider.getDisplayNameForMessageNotifier(msg.getFromAccount(), msg.getSessionId(), msg.getSessionType());
        Intent open = new Intent(context, config.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context, channel.getId())
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(msg.getContent() != null ? msg.getContent() : msg.getMsgType().name())
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        manager.notify(msg.getSessionId().hashCode(), notification);
    }
}
