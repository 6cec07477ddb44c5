/*
 * Singleton facade over the NIM messaging SDK and its UIKit layer. init starts the SDK with saved
 * credentials, notification settings and a cache directory, and it must run before anything that
 * reads the stored context, such as building UIKit options or probing video files. Login, logout,
 * session queries, observers, team edits and message building all go through static NIMClient
 * services. A successful login saves the account and token in Preferences, and loginInfo reads
 * them back on the next init so the SDK can log in automatically. Observer fields keep the
 * registered instances so the same objects can later be passed to unregister.
 */
package com.brarerio.nim;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.brarerio.nim.Constants.StatusCodeInfo;
import com.brarerio.nim.api.wrapper.NimUserInfoProvider;
import com.brarerio.nim.common.Debug;
import com.brarerio.nim.common.DemoCache;
import com.brarerio.nim.config.NIMInitManager;
import com.brarerio.nim.preference.Preferences;
import com.brarerio.nim.preference.UserPreferences;
import com.brarerio.nim.util.file.AttachmentStore;
import com.brarerio.nim.util.string.MD5;
import com.brarerio.nim.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMHelper {
    private static final String TAG = "IMClient";
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static IMHelper instance;
    /**
     * Set by init, and read by getAppCacheDir callers and getVideoMediaPlayer, so those paths
     * depend on init having run.
     */
    private Context context;
    /**
     * Set to true only when init runs in the main process, so a second init there throws
     * IllegalAccessError while other processes may call init again.
     */
    private boolean inited = false;
    private IMHelper() {}

    public static IMHelper getInstance() {
        if (instance == null) {
            synchronized (IMHelper.class) {
                instance = new IMHelper();
            }
        }
        return instance;
    }

    /**
     * 获取app缓存目录
     * @param context
     * @return
     */
    static String getAppCacheDir(Context context) {
        // Uses the external cache dir's canonical path when one exists. Otherwise it falls back to
        // the external storage root joined with the package name: package com.example.app gives
        // <root>/com.example.app. An IOException from getCanonicalPath is printed and handled like
        // a missing cache dir.
        String storageRootPath = null;
        try {
            // SD卡应用扩展存储区(APP卸载后，该目录下被清除)
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(storageRootPath)) {
            // SD卡应用公共存储区(APP卸载后，该目录不会被清除)，该存储区域需要写权限!
            storageRootPath = Environment.getExternalStorageDirectory()
                    + "/" + context.getPackageName();
        }
        return storageRootPath;
    }

    /**
     * 初始化IM
     */
    public void init(Context context, Class<? extends Activity> entrance) {
        // Guards against re-initialising the SDK in the main process, where inited is set.
        if(inited){
            throw new IllegalAccessError("already inited");
        }
        // Must be stored before options(), which builds the SDK storage path from
        // getAppCacheDir(context).
        this.context = context;

        // DemoCache needs the context before options() creates NimUserInfoProvider from
        // DemoCache.getContext().
        DemoCache.setContext(context);
        // 设置当前账号
        NimUIKit.setAccount(loginInfo().getAccount());

        // SDK初始化（若已经存在用户登录信息， SDK 将完成自动登录）
        NIMClient.init(context, loginInfo(), options(entrance));

        // 以下逻辑只在主进程初始化时执行
        if (NIMUtil.isMainProcess(context)) {
            // 初始化UIKit模块
            initUIKit();
            // 初始化消息提醒
            NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
            // inited is set only after the UIKit, notification and NIMInitManager setup has all
            // run.
            NIMInitManager.getInstance().init(true);
            inited = true;
        }
    }

    /**
     * 初始化UIKit
     */
    private void initUIKit() {
        // 初始化UIKit
        NimUIKit.init(context, this.buildUIKitOptions());
        // Uses the same saved account that loginInfo reads, so UIKit and the SDK start with one
        // identity.
        NimUIKit.setAccount(loginInfo().getAccount());
    }

    /**
     * 判断消息是否是我发送的
     * @param msg
     * @return
     */
    private boolean isMyMessage(IMMessage msg) {
        String account = msg.getFromAccount();
        String myAccount = NimUIKit.getAccount();

        if (msg.getSessionType() == SessionTypeEnum.Team && account.equals(myAccount)) {
            return true;
        } else if (msg.getSessionType() == SessionTypeEnum.P2P) {
            return true;
        }

        return false;
    }

    private UIKitOptions buildUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // UIKit files go to an app subfolder of the same root the SDK uses with /im, giving
        // <cacheRoot>/app beside <cacheRoot>/im.
        options.appCacheDir = getAppCacheDir(context) + "/" + "app";
        return options;
    }

    /**
     * IM 登录状态回调
     */
    public interface ImLoginCallBack {
        /**
         * code carries the raw StatusCode value reported by the SDK.
         */
        void loginResult(boolean login, int code);
    }

    /**
     * 添加是否登录的监听
     * @param imLoginCallBack
     */
    public void isUserLogined(final ImLoginCallBack imLoginCallBack) {
        // Each call registers a fresh anonymous observer and keeps no reference to it, so this
        // class has no matching unregister for it.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode statusCode) {
                imLoginCallBack.loginResult(statusCode.getValue() == StatusCode.UNLOGIN.getValue(), statusCode.getValue());
                Debug.log(TAG, "当前登录状态" + StatusCodeInfo.getLoginInfo(statusCode.getValue()));
            }
        }, true);
    }

    public void isUserLogined() {

    }

    private LoginInfo loginInfo() {
        // These are the values that login saved; if both are present, the SDK logs in
        // automatically at init.
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        Debug.log(TAG, "account" + account);
        // The token is printed only when it is empty, and any non-empty token is masked as ***.
        Debug.log(TAG, "token" + (TextUtils.isEmpty(token) ? token : "***"));
        return new LoginInfo(account, token);
    }

    /**
     * IM 设置
     * @param entrance
     * @return
     */
    private SDKOptions options(Class<? extends Activity> entrance) {
        // Besides building the options, this saves the notification config to UserPreferences as a
        // side effect.
        SDKOptions options = new SDKOptions();
        options.appKey = "YOUR_NIM_APP_KEY";

        // 通知栏提醒配置
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        // The LED blinks green, 1000 ms on and 1500 ms off.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.notificationEntrance = entrance; // 点击通知需要跳转到的界面
        config.notificationSound = "android.resource://com.netease.nim.demo/raw/msg";

        // 保存配置
        UserPreferences.setStatusConfig(config);
        // The same config object is both stored in UserPreferences and handed to the SDK.
        options.statusBarNotificationConfig = config;

        // 配置保存图片，文件，log 等数据的目录
        options.sdkStorageRootPath = getAppCacheDir(context) + "/im";

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        // 用户信息提供者
        options.userInfoProvider = new NimUserInfoProvider(DemoCache.getContext());

        return options;
    }

    /**
     * 登录IM
     * @param account
     * @param token
     * @param callback
     */
    public void login(final String account, final String token, final RequestCallback<LoginInfo> callback) {
        // The token is masked in the log, and a null token prints as null.
        Debug.log(TAG, "正在登录IM..\n account:" + account + "\n token:" + (token == null ? null : "***"));
        // A missing account or token returns early without calling any callback method, so the
        // caller never gets a result.
        if (account == null || token == null) {
            return;
        }
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The caller is told first, then the account and token are saved. Those saved
                // values are what loginInfo reads at the next init.
                callback.onSuccess(param);
                DemoCache.setAccount(account);
                Preferences.saveUserAccount(account);
                Preferences.saveUserToken(token);
                Debug.log(TAG, "IM登录成功");
            }

            @Override
            public void onFailed(int code) {
                // A failure only forwards the code and leaves any earlier saved credentials in
                // place.
                callback.onFailed(code);
                Debug.log(TAG, "IM 登录失败:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
                Debug.log(TAG, "IM 登录失败: " + exception.getMessage());
            }
        });
    }

    /**
     * 注销IM
     */
    public void logout() {
        Debug.log(TAG, "IM 注销...");
        // 清理缓存&注销监听&清除状态
        NIMClient.getService(AuthService.class).logout();
        NimUIKit.logout();
        DemoCache.clear();
        Preferences.removeAccountCache();
    }

    /**
     * 会话列表查询回调
     */
    public interface RecentContactsCallback {
        void querySuccess(List<RecentContact> contacts);
        void queryFailed(int code);
    }

    /**
     * 获取会话列表
     * @param callback
     */
    public void queryRecentContacts(final RecentContactsCallback callback) {

        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        // recents参数即为最近联系人列表（最近会话列表）
                    }
                });


        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        // On success the list passes straight through; any other response code
                        // goes to queryFailed with that code.
                        if (code == ResponseCode.RES_SUCCESS) {
                            callback.querySuccess(recents);
                        } else {
                            callback.queryFailed(code);
                        }

                    }
                });
    }

    /**
     * Holds the observer from the latest registerRecentContactsListener call, so unregister passes
     * that same instance.
     */
    private Observer<List<RecentContact>> messageObserver;

    /**
     * 会话消息观察者
     */
    public interface MessageCallback {
        void onMessageComing(List<RecentContact> messages);
    }

    /**
     * 注册会话消息观察者
     * @param callback
     */
    public void registerRecentContactsListener(final MessageCallback callback) {
         // Each call replaces the stored observer, so only the most recent one can be removed
         // afterwards.
         messageObserver = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> messages) {
                callback.onMessageComing(messages);
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, true);
    }

    /**
     * 取消注册会话消息观察者
     */
    public void unRegisterRecentContactsListener() {
        // Must follow registerRecentContactsListener, because it passes the stored observer
        // instance back to the SDK.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, false);
    }

    /**
     * 获取未读消息总数
     * @return
     */
    public int getTotalUnreadCount() {
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    /**
     * 清除会话未读数
     * @param sessionId
     * @param sessionType
     */
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
    }

    /**
     * 删除会话
     * @param recentContact
     */
    public void deleteRecentContact(RecentContact recentContact) {
        NIMClient.getService(MsgService.class).deleteRecentContact(recentContact);
    }


    /**
     * 附件上传进度监听
     */
    Observer<AttachmentProgress> observer;

    /**
     * 注册上传进度监听
     * @param listener
     */
    public void registerAttachmentProgressListener(final OnUploadProgress listener, boolean register) {
        // The observer is created once and reused by every later register or unregister call, so
        // the listener from the first call stays the one notified.
        if (observer == null) {
            observer = new Observer<AttachmentProgress>() {
                @Override
                public void onEvent(AttachmentProgress progress) {
                    // The percentage uses long arithmetic and truncates before widening to double:
                    // 1000 of 3000 bytes gives 100000 / 3000 = 33.
                    listener.onProgress(progress.getTransferred() * 100 / (long) progress.getTotal(), progress.getUuid());
                }
            };
        }
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(observer, register);
    }

    public interface OnUploadProgress {
        /**
         * progress holds the truncated percentage computed in the observer.
         */
        void onProgress(double progress, String uuid);
    }

    /**
     * 退出群聊
     * @param tid
     */
    public void quitTeam(String tid) {
        // A null tid returns silently; the quit result is only logged, never reported to the
        // caller.
        if (tid == null) {
            return;
        }

        NIMClient.getService(TeamService.class).quitTeam(tid).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Debug.log(TAG, "退群成功");
            }

            @Override
            public void onFailed(int code) {
                Debug.log(TAG, "退群失败 :code="+code);
            }

            @Override
            public void onException(Throwable exception) {
                Debug.log(TAG, exception.getMessage());
            }
        });
    }

    /**
     * 解散群
     * @param tid
     */
    public void dismissTeam(String tid) {
        // A null tid returns silently; the outcome is only logged, and exceptions are ignored.
        if (tid == null) {
            return;
        }

        NIMClient.getService(TeamService.class).dismissTeam(tid).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Debug.log(TAG, "解散群成功");
            }

            @Override
            public void onFailed(int code) {
                Debug.log(TAG, "解散群失败");
            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * 设置IM team id 本地存储
     * @param tids
     */
    public void setImTids(String tids) {
        // Stores the string unchanged in Preferences; any format inside it is up to the caller.
        Preferences.saveCurrentTids(tids);
    }

    public interface IncommingMessageCallback {
        void onMessageComing(List<IMMessage> messages);
    };

    /**
     * Holds the observer from the last register call so a later unregister can pass the same
     * instance.
     */
    private Observer<List<IMMessage>> incomingMessageObserver;

    public void registerIncomingMessageObserver(boolean register, final IncommingMessageCallback callback) {
        // Unregistering removes the observer from the last register call.
        if (register) {
            // The stored observer is replaced only when registering; with register false the
            // callback argument is not used.
            incomingMessageObserver = new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    callback.onMessageComing(messages);
                }
            };
        }
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
    }

    /**
     * 构造文本消息
     * @param account
     * @param sessionTypeEnum
     * @param content
     * @return
     */
    public IMMessage sendTextMessage(String account, SessionTypeEnum sessionTypeEnum, String content) {
        // Only builds the message; it is sent through sendMessage.
        return MessageBuilder.createTextMessage(account, sessionTypeEnum, content);
    }

    /**
     * 构造图片消息
     * @param account
     * @param sessionTypeEnum
     * @param path
     * @return
     */
    public IMMessage sendImageMessage(String account, SessionTypeEnum sessionTypeEnum, String path) {
        File file = new File(path);
        // A missing file logs an error and returns null, so callers must check for null before
        // sending.
        if (!file.exists()) {
            Log.e(TAG, "文件不存在");
            return null;
        }
        return MessageBuilder.createImageMessage(account, sessionTypeEnum, file, file.getName());
    }

    /**
     * 构造文件消息
     * @param account
     * @param sessionTypeEnum
     * @param path
     * @return
     */
    public IMMessage sendFileMessage(String account, SessionTypeEnum sessionTypeEnum, String path) {
        File file = new File(path);
        // Same null return for a missing file as the image builder.
        if (!file.exists()) {
            Log.e(TAG, "文件不存在");
            return null;
        }
        return MessageBuilder.createFileMessage(account, sessionTypeEnum, file, file.getName());
    }

    public IMMessage sendAudioMessage(String account, SessionTypeEnum sessionTypeEnum, String path, Double duration) {
        File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, "文件不存在");
            return null;
        }
        // longValue truncates the duration, so 2999.7 becomes 2999.
        return MessageBuilder.createAudioMessage(account, sessionTypeEnum, file, duration.longValue());
    }

    /**
     * 构造视频消息
     * @param account
     * @param sessionTypeEnum
     * @param path
     * @return
     */
    public IMMessage sendVideoMessage(String account, SessionTypeEnum sessionTypeEnum, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, "文件不存在");
            return null;
        }
        // The player is used only to read duration and video size; if it cannot be created, all
        // three values fall back to 0.
        MediaPlayer mp = getVideoMediaPlayer(file);
        long duration = (mp == null ? 0 : mp.getDuration());
        int height = (mp == null ? 0 : mp.getVideoHeight());
        int width = (mp == null ? 0 : mp.getVideoWidth());
        if (mp != null) {
            // Released right after reading the metadata, before the file is hashed.
            mp.release();
        }

        // A hash of the file's contents, passed to the SDK together with the video.
        String md5 = MD5.getStreamMD5(file.getAbsolutePath());

        IMMessage message = MessageBuilder.createVideoMessage(account, sessionTypeEnum, file, duration, width, height, md5);
        VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
        // The thumbnail is written to the save path the SDK chose, and that path also becomes the
        // message content.
        String thumbPath = videoAttachment.getThumbPathForSave();
        extractThumbnail(videoAttachment.getPath(), thumbPath);
        message.setContent(thumbPath);
        return message;
    }

    /**
     * Returns true only when a new thumbnail was created and saved. An existing file at thumbPath,
     * or a null bitmap from the video, returns false.
     */
    public static boolean extractThumbnail(String videoPath, String thumbPath) {
        // 缩略图不存在时从视频生成并保存
        if (!AttachmentStore.isFileExist(thumbPath)) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                AttachmentStore.saveBitmap(bitmap, thumbPath, true);
                return true;
            }
        }
        return false;
    }


    public interface SendMessageCallback {
        void onSendMessageSuccess();
        void onSendMessageFailed(String msg);
    }

    public void sendMessage(IMMessage message, boolean resend, final SendMessageCallback messageCallback) {
        // resend is passed straight to the SDK. Both failure paths report text, and only onFailed
        // appends the error code.
        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                messageCallback.onSendMessageSuccess();
            }

            @Override
            public void onFailed(int code) {
                messageCallback.onSendMessageFailed("消息重发 发送失败，错误码：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                messageCallback.onSendMessageFailed("消息重发 发送失败");
            }
        });
    }

    /**
     * 更新群信息
     * @param name
     * @param url
     */
    public void updateTeamInfo(String tid, String name, String url, RequestCallback callback) {
        // Only a non-empty name or icon URL is sent: a name with an empty url updates just the
        // name.
        Map<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
        if (!StringUtil.isEmpty(name)) {
            fields.put(TeamFieldEnum.Name, name);
        }
        if (!StringUtil.isEmpty(url)) {
            fields.put(TeamFieldEnum.ICON, url);
        }
        // With nothing to update, no request is made, and the callback receives onException
        // followed by onFailed(400), both synchronously.
        if (fields.isEmpty()) {
            callback.onException(new Throwable("传值为空"));
            callback.onFailed(400);
            return;
        }

        // The caller's callback receives the SDK's result directly.
        NIMClient.getService(TeamService.class).updateTeamFields(tid, fields).setCallback(callback);
    }

    /**
     * 为视频文件创建 MediaPlayer，失败时返回 null
     * @param file
     * @return
     */
    private MediaPlayer getVideoMediaPlayer(File file) {
        try {
            // Any exception is printed and turned into a null return, which sendVideoMessage
            // treats as zero duration and size.
            return MediaPlayer.create(context, Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
