/*
 * Converts chat messages between the messaging SDK's IMMessage model and a flat object whose enum
 * fields are stored by constant name and whose attachment is stored as a JSON string. toMessage
 * reads an SDK message into this form, and toMessageList applies it to each item of a list.
 * toIMMessage builds an SDK message back from these fields: it sets outgoing and sending defaults,
 * overrides them with any non-empty field, and rebuilds a typed attachment from the JSON according
 * to the message type. Because Message also implements IMMessage, getAttachment runs the same
 * rebuild on itself, and many interface members return fixed values.
 */
package com.brarerio.flutter_nim_plugin.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.netease.nimlib.c_2;
import com.netease.nimlib.p.c;
import com.netease.nimlib.s.t;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.brarerio.nim.api.team.TeamNotificationHelper;
import com.brarerio.nim.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores each enum as its constant name, such as "image" or "Out", so the enum getters parse it
 * again on every call.
 */
public class Message implements IMMessage {
    String uuid;
    String sessionId;
    String sessionTypeEnum;
    String fromNick;
    String msgTypeEnum;
    String msgStatusEnum;
    String direct;
    long time;
    String fromAccount;
    String content;
    /**
     * Holds the attachment's JSON text; toIMMessage and getAttachment turn it back into an
     * attachment object.
     */
    String msgAttachment;
    Map<String, Object> remoteExtension;

    /**
     * Leaves every field null and time at 0, so the enum getters throw until their names are set.
     */
    public Message() {

    }

    /**
     * Sets only the id, attachment JSON and type; the other fields stay null and time stays 0.
     */
    public Message(String uuid,
                   String msgAttachment,
                   String msgTypeEnum) {
        this.uuid = uuid;
        this.msgAttachment = msgAttachment;
        this.msgTypeEnum = msgTypeEnum;
    }

    /**
     * Sets every field except fromNick and remoteExtension; toMessage passes its arguments in this
     * parameter order.
     */
    public Message(
            String uuid,
            String sessionId,
            long time,
            String msgAttachment,
            String content,
            String direct,
            String msgStatusEnum,
            String fromAccount,
            String sessionTypeEnum,
            String msgTypeEnum) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.time = time;
        this.msgAttachment = msgAttachment;
        this.content = content;
        this.direct = direct;
        this.msgStatusEnum = msgStatusEnum;
        this.fromAccount = fromAccount;
        this.sessionTypeEnum = sessionTypeEnum;
        this.msgTypeEnum = msgTypeEnum;
    }

    /**
     * Calls name() on the direction, status, session type and message type, so none of these may
     * be null on the input.
     */
    public static Message toMessage(IMMessage msg) {
        if (msg.getMsgType() == MsgTypeEnum.notification) {
            // Writes into the caller's SDK message as well, so a notification's content is
            // replaced with readable text before it is copied.
            msg.setContent(TeamNotificationHelper.getTeamNotificationText(msg, msg.getSessionId()));
        }
        // A null SDK attachment gives a null msgAttachment, which toIMMessage later skips because
        // it is empty.
        return new Message(
                msg.getUuid(),
                msg.getSessionId(),
                msg.getTime(),
                msg.getAttachment() != null ? msg.getAttachment().toJson(false) : null,
                msg.getContent(),
                msg.getDirect().name(),
                msg.getStatus().name(),
                msg.getFromAccount(),
                msg.getSessionType().name(),
                msg.getMsgType().name()
        );
    }

    /**
     * Each non-empty enum field must be an exact constant name, or valueOf throws
     * IllegalArgumentException.
     */
    public static IMMessage toIMMessage(Message message) {
        c msg = new c();
        msg.a(message.uuid);
        msg.b(message.sessionId);
        // These account, direction and status values are defaults: a non-empty fromAccount, direct
        // or msgStatusEnum below overrides them.
        msg.setFromAccount(c_2.k());
        msg.setDirect(MsgDirectionEnum.Out);
        msg.setStatus(MsgStatusEnum.sending);

        if (!StringUtil.isEmpty(message.sessionTypeEnum)) {
            msg.a(SessionTypeEnum.valueOf(message.sessionTypeEnum));
        }
        msg.b(t.a());
        msg.b();
        if (!StringUtil.isEmpty(message.fromAccount)) {
            msg.setFromAccount(message.fromAccount);
        }
        if (!StringUtil.isEmpty(message.direct)) {
            msg.setDirect(MsgDirectionEnum.valueOf(message.direct));
        }
        if (!StringUtil.isEmpty(message.msgStatusEnum)) {
            msg.setStatus(MsgStatusEnum.valueOf(message.msgStatusEnum));
        }
        if (!StringUtil.isEmpty(message.msgTypeEnum)) {
            // The SDK message is given the type's numeric value from getValue(), not its name.
            msg.a(MsgTypeEnum.valueOf(message.msgTypeEnum).getValue());
        }
        msg.b(message.time);
        msg.setContent(message.content);
        // The JSON is rebuilt only when it is non-empty, and the message type name picks the
        // branch; for example, "image" reads path, size, w, h and name into an ImageAttachment.
        if (!StringUtil.isEmpty(message.msgAttachment)) {
            try {
                // Video is the only branch that also copies url and md5; like the image and audio
                // branches, it sets the extension to the message uuid.
                if (message.msgTypeEnum.equals(MsgTypeEnum.video.name())) {
                    MessageAttachmentEntity attachment = new Gson().fromJson(message.msgAttachment, MessageAttachmentEntity.class);
                    VideoAttachment videoAttachment = new VideoAttachment();
                    videoAttachment.setPath(attachment.path);
                    videoAttachment.setSize(attachment.size);
                    videoAttachment.setDuration(attachment.dur);
                    videoAttachment.setWidth(attachment.w);
                    videoAttachment.setHeight(attachment.h);
                    videoAttachment.setDisplayName(attachment.name);
                    videoAttachment.setExtension(message.uuid);
                    videoAttachment.setNosTokenSceneKey("nim_default_im");
                    videoAttachment.setUrl(attachment.url);
                    videoAttachment.setMd5(attachment.md5);
                    msg.setAttachment(videoAttachment);
                } else if (message.msgTypeEnum.equals(MsgTypeEnum.audio.name())) {
                    MessageAttachmentEntity attachment = new Gson().fromJson(message.msgAttachment, MessageAttachmentEntity.class);
                    AudioAttachment audioAttachment = new AudioAttachment();
                    audioAttachment.setPath(attachment.path);
                    audioAttachment.setSize(attachment.size);
                    // Recordings shorter than one second are counted as one second
                    if (attachment.dur > 0 && attachment.dur < 1000) {
                        attachment.dur = 1000;
                    }

                    // Only durations from 1 to 999 are raised: 450 becomes 1000, while 0 and 1500
                    // pass through unchanged.
                    audioAttachment.setDuration(attachment.dur);
                    audioAttachment.setExtension(message.uuid);
                    audioAttachment.setNosTokenSceneKey("nim_default_im");
                    msg.setAttachment(audioAttachment);
                } else if (message.msgTypeEnum.equals(MsgTypeEnum.image.name())) {
                    MessageAttachmentEntity attachment = new Gson().fromJson(message.msgAttachment, MessageAttachmentEntity.class);
                    ImageAttachment imageAttachment = new ImageAttachment();
                    imageAttachment.setPath(attachment.path);
                    imageAttachment.setSize(attachment.size);
                    imageAttachment.setWidth(attachment.w);
                    imageAttachment.setHeight(attachment.h);
                    imageAttachment.setDisplayName(attachment.name);
                    imageAttachment.setExtension(message.uuid);
                    imageAttachment.setNosTokenSceneKey("nim_default_im");
                    msg.setAttachment(imageAttachment);
                } else if (message.msgTypeEnum.equals(MsgTypeEnum.notification.name())) {
                    NotificationAttachment notificationAttachment = new Gson().fromJson(message.msgAttachment, NotificationAttachment.class);
                    msg.setAttachment(notificationAttachment);
                } else {
                    FileAttachment attachment = new Gson().fromJson(message.msgAttachment, FileAttachment.class);
                    msg.setAttachment(attachment);
                }
            } catch (JsonParseException e) {
            }
        }

        // When Gson throws JsonParseException, the catch leaves the message without an attachment
        // and it is still returned.
        return msg;
    }

    /**
     * Returns one Message per input in the same order; each notification in the input also has its
     * content rewritten by toMessage.
     */
    public static List<Message> toMessageList(List<IMMessage> list) {
        List<Message> messages = new ArrayList<>();
        for (IMMessage message : list) {
            messages.add(toMessage(message));
        }
        return messages;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Throws if sessionTypeEnum is null or not a constant name; getMsgType, getStatus and
     * getDirect follow the same rule for their fields.
     */
    @Override
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.valueOf(sessionTypeEnum);
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return MsgTypeEnum.valueOf(msgTypeEnum);
    }

    @Override
    public MsgStatusEnum getStatus() {
        return MsgStatusEnum.valueOf(msgStatusEnum);
    }

    /**
     * Stores the constant name, so getStatus returns the same value; setDirect works the same way.
     */
    @Override
    public void setStatus(MsgStatusEnum status) {
        msgStatusEnum = status.name();
    }

    @Override
    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct.name();
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return MsgDirectionEnum.valueOf(this.direct);
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    @Override
    public void setFromAccount(String account) {
        this.fromAccount = account;
    }

    @Override
    public String getFromAccount() {
        return this.fromAccount;
    }

    /**
     * Serializes the attachment at once, so it must be non-null; later changes to that object are
     * not seen here.
     */
    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.msgAttachment = attachment.toJson(false);
    }

    /**
     * Builds a full SDK message from this object on each call and returns its attachment, so every
     * call gives a new object. It is null when the JSON is empty or fails to parse, and changes
     * made to it are not stored back here.
     */
    @Override
    public MsgAttachment getAttachment() {
        return toIMMessage(this).getAttachment();
    }

    /**
     * Always returns def, because setAttachStatus stores nothing.
     */
    @Override
    public AttachStatusEnum getAttachStatus() {
        return AttachStatusEnum.def;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return this.remoteExtension;
    }

    /**
     * From here on, getters other than getRemoteExtension return fixed defaults and setters ignore
     * their argument.
     */
    @Override
    public String getAttachStr() {
        return null;
    }

    @Override
    public void setForceUploadFile(boolean b) {

    }

    @Override
    public String getCallbackExtension() {
        return null;
    }

    @Override
    public void setLocalExtension(Map<String, Object> map) {

    }

    @Override
    public void setPushContent(String s) {

    }

    @Override
    public long getServerId() {
        return 0;
    }

    /**
     * Returns the same map given to setRemoteExtension, or null if it was never set.
     */
    @Override
    public Map<String, Object> getRemoteExtension() {
        return this.remoteExtension;
    }

    @Override
    public Boolean isChecked() {
        return null;
    }

    @Override
    public void setChecked(Boolean aBoolean) {

    }

    @Override
    public boolean hasSendAck() {
        return false;
    }

    @Override
    public boolean needMsgAck() {
        return false;
    }

    @Override
    public String getPushContent() {
        return null;
    }

    @Override
    public void setMsgAck() {

    }

    @Override
    public int getTeamMsgAckCount() {
        return 0;
    }

    @Override
    public int getTeamMsgUnAckCount() {
        return 0;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatusEnum) {

    }

    @Override
    public Map<String, Object> getPushPayload() {
        return null;
    }

    @Override
    public boolean isRemoteRead() {
        return false;
    }

    @Override
    public void setClientAntiSpam(boolean isClientAntiSpam) {

    }

    @Override
    public MsgThreadOption getThreadOption() {
        return null;
    }

    @Override
    public boolean isThread() {
        return false;
    }

    @Override
    public void setThreadOption(IMMessage message) {

    }

    @Override
    public void setPushPayload(Map<String, Object> map) {

    }

    @Override
    public void setMemberPushOption(MemberPushOption option) {

    }

    /**
     * Returns false even when given this same instance, so no two messages ever compare as the
     * same.
     */
    @Override
    public boolean isTheSame(IMMessage message) {
        return false;
    }

    @Override
    public int getFromClientType() {
        return 0;
    }

    @Override
    public boolean isInBlackList() {
        return false;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public MemberPushOption getMemberPushOption() {
        return null;
    }

    @Override
    public void setNIMAntiSpamOption(NIMAntiSpamOption option) {

    }

    @Override
    public long getQuickCommentUpdateTime() {
        return 0;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {

    }

    @Override
    public CustomMessageConfig getConfig() {
        return null;
    }

    @Override
    public NIMAntiSpamOption getNIMAntiSpamOption() {
        return null;
    }

}
