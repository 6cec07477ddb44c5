/*
 * Bridges a Flutter MethodChannel named "flutter_nim_plugin" to the NIM instant-messaging SDK on
 * Android. Dart calls arrive in onMethodCall, which reads the arguments, maps session type strings
 * through typeEnum, and hands the work to IMHelper, the NimUIKit providers or NIM services. It
 * answers the Result either at once or from an asynchronous callback. Messages, contacts, teams
 * and users cross the channel as Gson JSON built from the plugin's entity classes. Push events
 * such as incoming messages, recent contacts and attachment progress go back through the static
 * channel with invokeMethod. History paging in loadFromLocal and loadFromRemote shares the
 * fetching flag.
 */
package com.brarerio.flutter_nim_plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.netease.nimlib.c_2;
import com.netease.nimlib.p.c;
import com.netease.nimlib.s.r;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.brarerio.flutter_nim_plugin.entity.Message;
import com.brarerio.flutter_nim_plugin.entity.RecentContactEntity;
import com.brarerio.flutter_nim_plugin.entity.TeamEntity;
import com.brarerio.flutter_nim_plugin.entity.TeamMemberEntity;
import com.brarerio.flutter_nim_plugin.entity.UserInfo;
import com.brarerio.nim.IMHelper;
import com.brarerio.nim.NimUIKit;
import com.brarerio.nim.api.user.UserInfoHelper;
import com.brarerio.nim.base.SimpleCallback;
import com.brarerio.nim.cache.NimUserInfoCache;
import com.brarerio.nim.util.file.AttachmentStore;
import com.brarerio.matisse_android_plugin.util.LogUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handler registered on the channel is a separate instance created in onAttachedToEngine or
 * registerWith, not the instance Flutter attaches. Per-instance state such as fetching therefore
 * belongs to that handler object. The ActivityAware callbacks are empty, so no Activity reference
 * is kept.
 */
public class FlutterNimPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,ActivityAware {

  private final static String TAG="FlutterNimPlugin";

  /**
   * Every result.error call in this class uses this one code string, so Dart tells failures apart
   * only by the message and details arguments.
   */
  private final static String ERROR_CODE = "error_code";
  /// The MethodChannel used for communication between Flutter and native Android
  static MethodChannel channel;



  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The engine's DartExecutor serves as the binary messenger. The channel name must match the
    // one used on the Dart side, and it is the same as in registerWith.
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "flutter_nim_plugin");
    channel.setMethodCallHandler(new FlutterNimPlugin());

  }

  // Registration entry point for the pre-Flutter-1.12 Android embedding.
  public static void registerWith(PluginRegistry.Registrar registrar) {
    channel = new MethodChannel(registrar.messenger(),"flutter_nim_plugin");
    channel.setMethodCallHandler(new FlutterNimPlugin());
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Dispatches on the method name, and any name not listed falls to notImplemented. Some cases
    // reply synchronously, while others reply later from SDK or IMHelper callbacks.
    switch (call.method) {
      case "getPlatformVersion":
        result.success("Android " + Build.VERSION.RELEASE);
        break;
      // Replies without doing any work here, because SDK setup runs through the static
      // init(Context, Class) from host code.
      case "imInit":
        result.success(null);
        break;
      case "login":
        // Both values are read as strings, and login answers the Result from its callback rather
        // than here.
        String account=call.argument("account");
        String token=call.argument("token");
        login(account,token, result);
        break;
      case "logout":
        //退出登录
        logout();
        result.success(null);
        break;
      case "isUserLogined":
        //判断用户登录状态
        IMHelper.getInstance().isUserLogined(new IMHelper.ImLoginCallBack() {
          @Override
          public void loginResult(boolean fail, int code) {
            try {
              result.success(!fail);
            }catch (IllegalStateException e){
              // ignored
            }
          }
        });
        break;
      case "queryRecentContacts":
        //获取最近会话列表
        IMHelper.getInstance().queryRecentContacts(new IMHelper.RecentContactsCallback() {
          @Override
          public void querySuccess(List<RecentContact> contacts) {
            result.success(new Gson().toJson(RecentContactEntity.transferList(contacts)));
          }

          @Override
          public void queryFailed(int s) {
            result.error(ERROR_CODE,"获取最近会话列表失败",s);
          }
        });
        break;
      case "registerRecentContactsListener":
        // Every update is pushed to Dart as JSON under "onRecentContactMessageComming", while the
        // Result is answered immediately below.
        IMHelper.getInstance().registerRecentContactsListener(new IMHelper.MessageCallback() {
          @Override
          public void onMessageComing(List<RecentContact> messages) {
            String json = new Gson().toJson(RecentContactEntity.transferList(messages));
            channel.invokeMethod("onRecentContactMessageComming",json);
          }
        });
        result.success(null);
        break;
      case "unRegisterRecentContactsListener":
        IMHelper.getInstance().unRegisterRecentContactsListener();
        result.success(null);
        break;
      case "setChattingAccount":

        // A null sessionId with setChatToAll true selects "all", and a null sessionId otherwise
        // selects MSG_CHATTING_ACCOUNT_NONE. For example {sessionId:null, setChatToAll:true} gives
        // "all", and {sessionId:"u1", sessionType:"P2P"} gives u1 as P2P. The null check on the
        // Boolean avoids an unboxing NullPointerException.
        Boolean setChatToAll = call.argument("setChatToAll");
        String sessionId = call.argument("sessionId");
        // Only "P2P" or the P2P numeric value map to P2P, and anything else, null included, maps
        // to Team.
        SessionTypeEnum sessionType = typeEnum(call.argument("sessionType"));

        if (sessionId == null) {
            if (setChatToAll != null && setChatToAll) {
                NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
            } else {
                NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
            }
        } else {
            NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        }
        result.success(null);

        break;

      case "sendTextMessage":

        // Only the presence of the key is checked, so a sessionId key sent with a null value
        // passes this guard.
        if (!call.hasArgument("sessionId")) {
            result.error(ERROR_CODE, "sessionId is null", "");
            break;
        }
        // The reply is the IMMessage that IMHelper returns, serialized through Message.toMessage,
        // so Dart receives the message without waiting for any send outcome here.
        IMMessage message = IMHelper.getInstance().sendTextMessage(call.<String>argument("sessionId"), typeEnum(call.<String>argument("sessionType")), call.<String>argument("text"));
        result.success(new Gson().toJson(Message.toMessage(message)));
        break;

      case "sendFileMessage":

        String sessionId_ = call.argument("sessionId");
        SessionTypeEnum sessionTypeEnum = typeEnum(call.argument("sessionType"));
        String filePath = call.argument("filePath");
        IMMessage message1 = IMHelper.getInstance().sendFileMessage(sessionId_,sessionTypeEnum,filePath);
        result.success(new Gson().toJson(Message.toMessage(message1)));
        break;

      case "sendImageMessage":

        String sessionId1 = call.argument("sessionId");
        SessionTypeEnum sessionTypeEnum1 = typeEnum(call.argument("sessionType"));
        String filePath1 = call.argument("filePath");
        IMMessage message2 = IMHelper.getInstance().sendImageMessage(sessionId1,sessionTypeEnum1,filePath1);
        result.success(new Gson().toJson(Message.toMessage(message2)));
        break;

      case "sendAudioMessage":

        String sessionId2 = call.argument("sessionId");
        SessionTypeEnum sessionTypeEnum2 = typeEnum(call.argument("sessionType"));
        String filePath2 = call.argument("filePath");
        // Dart doubles arrive as Double, so "length" must be sent as a double; an int would make
        // this assignment throw ClassCastException.
        Double voiceDuration = call.argument("length");
        IMMessage message3 = IMHelper.getInstance().sendAudioMessage(sessionId2,sessionTypeEnum2,filePath2, voiceDuration);
        result.success(new Gson().toJson(Message.toMessage(message3)));
        break;

      case "sendVideoMessage":

        String sessionId3 = call.argument("sessionId");
        SessionTypeEnum sessionTypeEnum3 = typeEnum(call.argument("sessionType"));
        String filePath3 = call.argument("filePath");
        IMMessage message4 = IMHelper.getInstance().sendVideoMessage(sessionId3,sessionTypeEnum3,filePath3);
        result.success(new Gson().toJson(Message.toMessage(message4)));
        break;

      case "sendMessage":
        // The JSON goes through Message into an IMMessage before sending. The Result waits for
        // IMHelper's callback, which gives true on success or an error carrying the failure text.
        String messageJson_ = call.argument("message");
        IMHelper.getInstance().sendMessage(Message.toIMMessage(new Gson().fromJson(messageJson_, Message.class)), call.<Boolean>argument("resend"), new IMHelper.SendMessageCallback() {

            @Override
            public void onSendMessageSuccess() {
                result.success(true);
            }

            @Override
            public void onSendMessageFailed(String errorMsg) {
                result.error(ERROR_CODE, errorMsg, "");
            }
        });
        break;

      case "registerIncomingMessageObserver":
        // The same "register" flag drives both the incoming-message observer and the attachment
        // progress listener, so one call turns both on or off. Each call creates new callback
        // objects.
        IMHelper.getInstance().registerIncomingMessageObserver(call.<Boolean>argument("register"), new IMHelper.IncommingMessageCallback() {
          @Override
          public void onMessageComing(List<IMMessage> message) {
              String json = new Gson().toJson(Message.toMessageList(message));
              channel.invokeMethod("onMessageComming",json);
          }
        });
        IMHelper.getInstance().registerAttachmentProgressListener(new IMHelper.OnUploadProgress() {
          @Override
          public void onProgress(double progress, String uuid) {
            // Progress events go to Dart as a map with keys "progress" and "uuid"; the uuid tells
            // Dart which message the value belongs to.
            Map<String,Object> p=new HashMap<>();
            p.put("progress",progress);
            p.put("uuid",uuid);
            channel.invokeMethod("onUploadProgressChange",p);
          }
        },call.<Boolean>argument("register"));
        result.success(null);
        break;

      case "getUserTitleName":
        // Here and in the history and session cases below, the session type key is
        // "sessionTypeEnum", not the "sessionType" key used by the send cases.
        String userTitleName = UserInfoHelper.getUserTitleName(call.<String>argument("id"), typeEnum(call.<String>argument("sessionTypeEnum")));
        result.success(userTitleName);
        break;

      case "loadFromLocal":

        try {

          // An anchor that fails JSON parsing falls back to null, and loadFromLocal then builds an
          // empty anchor. A null "loadMore" throws when unboxed into the boolean parameter, and
          // the outer catch turns that into an error reply.
          String id = call.<String>argument("id");
          SessionTypeEnum sessionTypeEnum4 = typeEnum(call.<String>argument("sessionTypeEnum"));
          String anchorMsg = call.<String>argument("anchor");
          IMMessage anchor = null;
          if (anchorMsg != null) {
            try {
              anchor = Message.toIMMessage(new Gson().fromJson(anchorMsg, Message.class));

            } catch (JsonParseException e) {
              anchor = null;
            }
          }
          loadFromLocal(id,sessionTypeEnum4,anchor, call.<Boolean>argument("loadMore"),result);

        }catch (Exception e){
          result.error(ERROR_CODE, e.getMessage(), e.getMessage());
        }

        break;

      case "loadFromRemote":

        try {

          // Handled the same way as loadFromLocal, but there is no loadMore flag because remote
          // history is always pulled from the anchor.
          String id = call.<String>argument("id");
          SessionTypeEnum sessionTypeEnum4 = typeEnum(call.<String>argument("sessionTypeEnum"));
          String anchorMsg = call.<String>argument("anchor");
          IMMessage anchor = null;
          if (anchorMsg != null) {
            try {

              anchor  =Message.toIMMessage(new Gson().fromJson(anchorMsg, Message.class));
              Log.e(TAG,"拉取远程消息：从 "+anchor.getContent()+"开始拉取");

            } catch (JsonParseException e) {
              anchor = null;
            }
          }else {
            Log.e(TAG,"拉取远程消息：新开始拉取");
          }
          loadFromRemote(id,sessionTypeEnum4,anchor,result);

        }catch (Exception e){
          result.error(ERROR_CODE, e.getMessage(), e.getMessage());
        }

        break;

      case "getCurAccount":
        result.success(NimUIKit.getAccount());
        break;

      case "getUserInfo":
        // The arguments are a bare account string, not a map. A cache hit answers synchronously,
        // and a miss asks the user info provider and answers from its callback.
        String arguments = (String) call.arguments;
        NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(arguments);
        if (userInfo == null) {
          NimUIKit.getUserInfoProvider().getUserInfoAsync(arguments, new SimpleCallback<NimUserInfo>() {
            @Override
            public void onResult(boolean success, NimUserInfo nimUserInfo, int code) {
              if (success && nimUserInfo != null) {
                UserInfo selfInfo = UserInfo.fromNimUserInfo(nimUserInfo);
                String json = new Gson().toJson(selfInfo);
                result.success(json);
              } else {
                result.error(ERROR_CODE, "获取用户信息失败", "");
              }
            }
          });
        } else {
          UserInfo selfInfo = UserInfo.fromNimUserInfo(userInfo);
          String json = new Gson().toJson(selfInfo);
          result.success(json);
        }
        break;
      case "getTeamInfo":
        // Uses the same cache-first pattern as getUserInfo: the local team is used when present,
        // and otherwise it is fetched, with the failure code sent as a string in the error
        // details.
        String tid = (String) call.arguments;
        Team team = NimUIKit.getTeamProvider().getTeamById(tid);
        if (team == null) {
          NimUIKit.getTeamProvider().fetchTeamById(tid, new SimpleCallback<Team>() {
            @Override
            public void onResult(boolean success, Team team, int code) {
              if (success && team != null) {
                TeamEntity teamEntity = TeamEntity.fromTeam(team);
                String json = new Gson().toJson(teamEntity);
                result.success(json);
              } else {
                result.error(ERROR_CODE, "获取群资料失败", "" + code);
              }
            }
          });
        } else {
          TeamEntity teamEntity = TeamEntity.fromTeam(team);
          String json = new Gson().toJson(teamEntity);
          result.success(json);
        }
        break;

      case "fetchTeamMemberList":

        String tId = (String) call.arguments;
        List<TeamMember> memberList = NimUIKit.getTeamProvider().getTeamMemberList(tId);

        // Always answers from the provider's fetch callback, and the failure code is sent as a
        // string in the error details.
        NimUIKit.getTeamProvider().fetchTeamMemberList(tId, new SimpleCallback<List<TeamMember>>() {
          @Override
          public void onResult(boolean success, List<TeamMember> members, int code) {
            if (success && members != null) {
              String json = new Gson().toJson(TeamMemberEntity.fromTeamMemberList(members));
              result.success(json);
            } else {
              result.error(ERROR_CODE, "获取群成员列表", "" + code);
            }
          }
        });

        break;

      case "fetchTeamMember":

        String tId1 = call.<String>argument("tid");
        String memberAccount = call.<String>argument("account");

        // Looks up the member locally by "tid" and "account" first, and fetches asynchronously
        // only when no member is found.
        TeamMember teamMember = NimUIKit.getTeamProvider().getTeamMember(tId1, memberAccount);
        if (teamMember == null) {
          NimUIKit.getTeamProvider().fetchTeamMember(tId1, memberAccount, new SimpleCallback<TeamMember>() {
            @Override
            public void onResult(boolean success, TeamMember member, int code) {
              if (success && member != null) {
                TeamMemberEntity teamMemberEntity = TeamMemberEntity.fromTeamMember(member);
                String json = new Gson().toJson(teamMemberEntity);
                result.success(json);
              } else {
                result.error(ERROR_CODE, "获取群成员资料失败", "" + code);
              }
            }
          });
        } else {
          TeamMemberEntity teamMemberEntity = TeamMemberEntity.fromTeamMember(teamMember);
          String json = new Gson().toJson(teamMemberEntity);
          result.success(json);
        }

        break;

      case "getAllTeams":

        // Only the teams the provider returns locally are used, so no network request is made
        // here.
        List<Team> allTeams = NimUIKit.getTeamProvider().getAllTeams();
        List<TeamEntity> teamEntityList = TeamEntity.listFromTeamList(allTeams);
        result.success(new Gson().toJson(teamEntityList));

        break;
      case "updateTeamInfo":
        String tid_ = call.<String>argument("tid");
        String tName = call.<String>argument("name");
        String avatar = call.<String>argument("icon");
        // Failure and exception both answer success(false) rather than an error, so Dart must
        // check the boolean instead of catching.
        IMHelper.getInstance().updateTeamInfo(tid_, tName, avatar, new RequestCallback() {
          @Override
          public void onSuccess(Object param) {
            result.success(true);
          }

          @Override
          public void onFailed(int code) {
            Log.e(TAG, "更新群资料失败 code=" + code);
            result.success(false);
          }

          @Override
          public void onException(Throwable exception) {
            result.success(false);
          }
        });

        break;

      case "removeSession":

        String id = call.<String>argument("id");
        SessionTypeEnum sessionTypeEnum4 = typeEnum(call.<String>argument("sessionTypeEnum"));
        // Removes the session from the recent contact list and replies null without waiting for
        // any outcome.
        NIMClient.getService(MsgService.class).deleteRecentContact2(id, sessionTypeEnum4);
        result.success(null);

        break;

      case "clearUnreadCount":

        String id1 = call.<String>argument("id");
        SessionTypeEnum sessionTypeEnum5 = typeEnum(call.<String>argument("sessionTypeEnum"));
        NIMClient.getService(MsgService.class).clearUnreadCount(id1, sessionTypeEnum5);
        // Replies with an empty string, not null, once the clear call returns.
        result.success("");

        break;

      case "getTotalUnreadCount":

        // The total is read synchronously and sent as an int.
        int totalUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        result.success(totalUnreadCount);

        break;
      case "thumbVideoSnapshot":
        String mjson = call.<String>argument("message");
        // The message must carry a VideoAttachment, or the cast below throws. Three cases follow:
        // an existing thumbnail path is returned, a thumbnail is generated from a local video
        // file, or the thumbnail is downloaded and the reply is deferred.
        final IMMessage im_message = Message.toIMMessage(new Gson().fromJson(mjson, Message.class));
        final VideoAttachment videoAttachment = (VideoAttachment) im_message.getAttachment();
        String thumbPath = videoAttachment.getThumbPath();
        if (!TextUtils.isEmpty(thumbPath)) {
          result.success(thumbPath);
        } else if (!TextUtils.isEmpty(videoAttachment.getPath())) {
          // 缩略图不存在，但是本地视频已存在，从本地视频生成缩略图
          result.success(thumbFromSourceFile(videoAttachment.getPath(), videoAttachment));
        } else {
          // The thumbnail is missing and there is no local video, so this overload answers the
          // Result later, from the progress observer or the failed download callback.
          downloadAttachment(result, im_message,videoAttachment);
        }
        break;

      case "downloadAttachment":
        String mjson_ = call.<String>argument("message");
        // The Result is answered at once with null, and download progress reaches Dart only
        // through "onUploadProgressChange" events.
        IMMessage msg = Message.toIMMessage(new Gson().fromJson(mjson_, Message.class));
        downloadAttachment(msg);
        result.success(null);
        break;
      case "updateUserInfo":
        // The whole argument object is serialized to one JSON string and stored in the EXTEND
        // field. For example, Dart {"level":3} is stored as the string {"level":3}.
        Map<UserInfoFieldEnum, Object> infoMap = new HashMap<>();
        infoMap.put(UserInfoFieldEnum.EXTEND, new Gson().toJson(call.arguments));
        // Success and failure use result.success: null on success and the int code on failure. An
        // exception is reported as an error.
        NIMClient.getService(UserService.class).updateUserInfo(infoMap).setCallback(new RequestCallback<Void>() {
          @Override
          public void onSuccess(Void param) {
            result.success(param);
          }

          @Override
          public void onFailed(int code) {
            result.success(code);
          }

          @Override
          public void onException(Throwable exception) {
            result.error(ERROR_CODE, "更新用户资料失败", exception.getMessage());
          }
        });
        break;

      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * All four ActivityAware callbacks are empty, so attaching, detaching and configuration changes
   * have no effect on the plugin.
   */
  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

  }

  @Override
  public void onDetachedFromActivity() {

  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the handler is cleared; the static channel field keeps its reference.
    channel.setMethodCallHandler(null);
  }

  /**
   * Reports progress for a full attachment download. The listener is registered before the
   * download starts so early progress events reach Dart.
   */
  private void downloadAttachment(IMMessage msg)
  {
    IMHelper.getInstance().registerAttachmentProgressListener(new IMHelper.OnUploadProgress() {
      @Override
      public void onProgress(double progress,String uuid) {
        Map<String,Object> p=new HashMap<>();
        p.put("progress",progress);
        p.put("uuid",uuid);
        channel.invokeMethod("onUploadProgressChange",p);
      }
    },true);
    // The download call here passes false, while the thumbnail overload passes true. Whatever code
    // the callback receives, it unregisters the listener by passing null with false.
    NIMClient.getService(MsgService.class).downloadAttachment(msg, false).setCallback(new RequestCallbackWrapper() {
      @Override
      public void onResult(int code, Object result, Throwable exception) {
        Log.e(TAG, "onResult: \ncode:"+code);
        IMHelper.getInstance().registerAttachmentProgressListener(null,false);

      }
    });
  }

  // 观察缩略图下载进度
  private void downloadAttachment(@NonNull final MethodChannel.Result result,IMMessage msg,final VideoAttachment videoAttachment) {

    // The uuid is captured so that the observer ignores progress events belonging to other
    // messages.
    String uuid = msg.getUuid();

    // The Result is answered from this observer, not from the download callback below, so the
    // reply waits until the whole thumbnail has arrived. A failed download sends no progress, so
    // its callback removes the observer and answers with the error instead.
    Observer<AttachmentProgress> observer=new Observer<AttachmentProgress>(){
      @Override
      public void onEvent(AttachmentProgress progress) {
        // Completion means transferred equals total, for example 4096 of 4096 bytes. The observer
        // then replies with the thumbnail path and unregisters itself, so it answers only once.
        if (progress.getUuid().equals(uuid) && progress.getTotal() == progress.getTransferred()) {
          result.success(videoAttachment.getThumbPath());
          NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(this, false);
        }
      }
    };

    // Passes true, unlike the overload above. Success is not answered here, because the observer
    // replies when the transfer completes.
    NIMClient.getService(MsgService.class).downloadAttachment(msg, true).setCallback(new RequestCallbackWrapper() {
      @Override
      public void onResult(int code, Object param, Throwable exception) {
        Log.e(TAG, "onResult: \ncode:"+code);
        if (code != ResponseCode.RES_SUCCESS) {
          NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(observer, false);
          result.error(ERROR_CODE, "获取视频缩略图失败", code);
        }
      }
    });

    // The observer is registered after the download has been requested, and it is removed either
    // by its own completion branch or by the failure callback.
    NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(observer, true);
  }

  protected String thumbFromSourceFile(String localPath, VideoAttachment attachment) {
    // The path comes from getThumbPathForSave. A null return, meaning extraction failed, reaches
    // Dart as a successful null reply.
    String thumbPath = attachment.getThumbPathForSave();
    boolean success = extractThumbnail(localPath, thumbPath);
    return success ? thumbPath : null;
  }


  public static boolean extractThumbnail(String video, String thumbPath) {

    // When a file already exists at thumbPath, nothing is written and false is returned. Otherwise
    // a MINI_KIND frame is decoded, and a null bitmap from an unreadable video also gives false.
    if (!AttachmentStore.isFileExist(thumbPath)) {
      Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video,
              MediaStore.Video.Thumbnails.MINI_KIND);
      if (bitmap != null) {
        AttachmentStore.saveBitmap(bitmap, thumbPath, true);
        return true;
      }
    }
    return false;
  }

  /**
   * Both loaders return without answering the Result while this flag is true, and both of their
   * callbacks reset it to false.
   */
  private boolean fetching=false;
  // 拉取本地记录
  private void loadFromLocal(String id, SessionTypeEnum sessionTypeEnum, IMMessage anchor, boolean loadMore,final MethodChannel.Result method) {
    // A missing anchor becomes an empty message for this session with time 0, and this happens
    // before the fetching check.
    if (anchor == null) {
      anchor = MessageBuilder.createEmptyMessage(id, sessionTypeEnum, 0);
    }

    if (fetching) {
      return;
    }

    LogUtils.e(TAG,id);
    RequestCallbackWrapper<List<IMMessage>> callback = new RequestCallbackWrapper<List<IMMessage>>() {

      @Override
      public void onResult(int code, List<IMMessage> messages, Throwable exception) {
        // Only RES_SUCCESS with a non-null list counts as success. The flag is cleared on both
        // branches so the next page can be requested.
        if (code == ResponseCode.RES_SUCCESS && messages != null) {

          LogUtils.e(TAG,Message.toMessageList(messages)+"");
          method.success(new Gson().toJson(Message.toMessageList(messages)));

        } else {
          method.error(ERROR_CODE, "code=" + code, "");
        }
        fetching = false;
      }

    };

    // loadMore true queries newer messages from the anchor, and false queries older ones; each
    // page holds up to 20 messages.
    QueryDirectionEnum queryDirectionEnum=loadMore? QueryDirectionEnum.QUERY_NEW: QueryDirectionEnum.QUERY_OLD;
    NIMClient.getService(MsgService.class).queryMessageListEx(anchor, queryDirectionEnum, 20, true)
            .setCallback(callback);
  }

  // 拉取远程记录
  private void loadFromRemote(String id, SessionTypeEnum sessionTypeEnum, IMMessage anchor,final MethodChannel.Result method) {
    // Uses the same null-anchor replacement and fetching guard as loadFromLocal.
    if (anchor == null) {
      anchor = MessageBuilder.createEmptyMessage(id, sessionTypeEnum, 0);
    }
    if (fetching) {
      return;
    }

    LogUtils.e(TAG,id);
    RequestCallbackWrapper<List<IMMessage>> callback = new RequestCallbackWrapper<List<IMMessage>>() {

      @Override
      public void onResult(int code, List<IMMessage> messages, Throwable exception) {
        if (code == ResponseCode.RES_SUCCESS && messages != null) {
          LogUtils.e(TAG,Message.toMessageList(messages)+"");
          method.success(new Gson().toJson(Message.toMessageList(messages)));

        } else {
          method.error(ERROR_CODE, "code=" + code, "");
        }
        fetching = false;
      }
    };

    // Pulls up to 20 messages of server history from the anchor, and the callback serializes them
    // exactly as the local query does.
    NIMClient.getService(MsgService.class)
            .pullMessageHistory(anchor, 20, true)
            .setCallback(callback);
  }

  /**
   * A successful login replies with the LoginInfo serialized by Gson. A failure sends its int code
   * as details, and an exception sends its message.
   */
  public void login(String account,String token,final MethodChannel.Result method) {
    IMHelper.getInstance().login(account, token, new RequestCallback<LoginInfo>() {
      @Override
      public void onSuccess(LoginInfo param) {
        method.success(new Gson().toJson(param));
      }

      @Override
      public void onFailed(int code) {
        method.error(ERROR_CODE, "登录失败", code);
      }

      @Override
      public void onException(Throwable exception) {
        method.error(ERROR_CODE, "登录失败", exception.getMessage());
      }
    });
  }

  public void logout() {
    IMHelper.getInstance().logout();
  }

  /**
   * Static, so host code can call it without a plugin instance; the context and Activity class are
   * passed straight to IMHelper.
   */
  public static void init(Context context, Class<? extends Activity> main){
    IMHelper.getInstance().init(context, main);
  }


  /**
   * "P2P" or the P2P value as text, for example getValue()+"", gives P2P. Null, "Team" or any
   * other string gives Team, so invalid input is never rejected.
   */
  public SessionTypeEnum typeEnum(String sessionType) {
    boolean isP2P = TextUtils.equals(sessionType, SessionTypeEnum.P2P.name()) || TextUtils.equals(SessionTypeEnum.P2P.getValue()+"", sessionType);
    return isP2P ? SessionTypeEnum.P2P : SessionTypeEnum.Team;
  }

  /**
   * Builds a message through initSendMessage, then passes it the text type value and the given
   * content.
   */
  public static IMMessage getAnchor(String sessionId,SessionTypeEnum sessionType,String content,long time) {
    c imMessage = initSendMessage(sessionId, sessionType, time);
    imMessage.a(MsgTypeEnum.text.getValue());
    imMessage.setContent(content);
    return imMessage;
  }

  /**
   * Creates the message with the current account as sender, Out direction and sending status; the
   * other calls pass in sessionId, sessionType and time.
   */
  private static c initSendMessage(String sessionId,SessionTypeEnum sessionType,long time) {
    c msg = new c();
    msg.a(r.b());
    msg.b(sessionId);
    msg.setFromAccount(c_2.k());
    msg.setDirect(MsgDirectionEnum.Out);
    msg.setStatus(MsgStatusEnum.sending);
    msg.a(sessionType);
    msg.b(time);
    return msg;
  }

  /**
   * Always returns false, whatever the SDK state.
   */
  public static boolean enableOnlineState() {
    return false;
  }

  /**
   * Always returns null and takes no input.
   */
  public static IMMessage messageToIMMessage() {
    return null;
  }


}
