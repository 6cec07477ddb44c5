// Stand-in for the IM SDK: its message class. The short setters are the SDK's own names.
package com.netease.nimlib.p;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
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

import java.util.Map;

public class c implements IMMessage, Cloneable {
    private String uuid;
    private String sessionId;
    private SessionTypeEnum sessionType = SessionTypeEnum.None;
    private String fromAccount;
    private String fromNick;
    private MsgTypeEnum msgType = MsgTypeEnum.undef;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private long time;
    private String content;
    private MsgAttachment attachment;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private Map<String, Object> pushPayload;
    private String pushContent;
    private Boolean checked;
    private CustomMessageConfig config;
    private NIMAntiSpamOption antiSpamOption;
    private MemberPushOption memberPushOption;

    /** uuid */
    public void a(String uuid) {
        this.uuid = uuid;
    }

    /** session id */
    public void b(String sessionId) {
        this.sessionId = sessionId;
    }

    public void a(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    /** time, in ms */
    public void b(long time) {
        this.time = time;
    }

    /** message type, by its value */
    public void a(int type) {
        for (MsgTypeEnum value : MsgTypeEnum.values()) {
            if (value.getValue() == type) {
                msgType = value;
            }
        }
    }

    /** The attachment is not transferred yet. */
    public void b() {
        attachStatus = AttachStatusEnum.def;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    /**
     * This message as the viewer's client gets it from the server: a P2P session is named by the other
     * side, and the attachment has no local path until it is downloaded.
     */
    public c copyFor(String viewer) {
        c copy;
        try {
            copy = (c) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        if (sessionType == SessionTypeEnum.P2P && !viewer.equals(fromAccount) && viewer.equals(sessionId)) {
            copy.sessionId = fromAccount;
        }
        copy.direct = viewer.equals(fromAccount) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        if (attachment != null) {
            copy.attachment = new Gson().fromJson(attachment.toJson(false), attachment.getClass());
            if (copy.attachment instanceof FileAttachment) {
                ((FileAttachment) copy.attachment).setPath(null);
            }
        }
        return copy;
    }

    @Override public String getUuid() { return uuid; }
    @Override public String getSessionId() { return sessionId; }
    @Override public SessionTypeEnum getSessionType() { return sessionType; }
    @Override public String getFromNick() { return fromNick; }
    @Override public MsgTypeEnum getMsgType() { return msgType; }
    @Override public MsgStatusEnum getStatus() { return status; }
    @Override public void setStatus(MsgStatusEnum status) { this.status = status; }
    @Override public void setDirect(MsgDirectionEnum direct) { this.direct = direct; }
    @Override public MsgDirectionEnum getDirect() { return direct; }
    @Override public void setContent(String content) { this.content = content; }
    @Override public String getContent() { return content; }
    @Override public long getTime() { return time; }
    @Override public void setFromAccount(String account) { this.fromAccount = account; }
    @Override public String getFromAccount() { return fromAccount; }
    @Override public void setAttachment(MsgAttachment attachment) { this.attachment = attachment; }
    @Override public MsgAttachment getAttachment() { return attachment; }
    @Override public AttachStatusEnum getAttachStatus() { return attachStatus; }
    @Override public void setAttachStatus(AttachStatusEnum attachStatus) { this.attachStatus = attachStatus; }
    @Override public String getAttachStr() { return attachment == null ? null : attachment.toJson(false); }
    @Override public void setRemoteExtension(Map<String, Object> remoteExtension) { this.remoteExtension = remoteExtension; }
    @Override public Map<String, Object> getRemoteExtension() { return remoteExtension; }
    @Override public void setLocalExtension(Map<String, Object> localExtension) { this.localExtension = localExtension; }
    @Override public Map<String, Object> getLocalExtension() { return localExtension; }
    @Override public void setPushContent(String pushContent) { this.pushContent = pushContent; }
    @Override public String getPushContent() { return pushContent; }
    @Override public void setPushPayload(Map<String, Object> pushPayload) { this.pushPayload = pushPayload; }
    @Override public Map<String, Object> getPushPayload() { return pushPayload; }
    @Override public Boolean isChecked() { return checked; }
    @Override public void setChecked(Boolean checked) { this.checked = checked; }
    @Override public void setConfig(CustomMessageConfig config) { this.config = config; }
    @Override public CustomMessageConfig getConfig() { return config; }
    @Override public void setNIMAntiSpamOption(NIMAntiSpamOption option) { this.antiSpamOption = option; }
    @Override public NIMAntiSpamOption getNIMAntiSpamOption() { return antiSpamOption; }
    @Override public void setMemberPushOption(MemberPushOption option) { this.memberPushOption = option; }
    @Override public MemberPushOption getMemberPushOption() { return memberPushOption; }
    @Override public boolean isTheSame(IMMessage message) { return message != null && uuid != null && uuid.equals(message.getUuid()); }
    // Receipts, threads, anti-spam checks, black lists and quick comments are not kept by this server.
    @Override public void setForceUploadFile(boolean forceUpload) { }
    @Override public String getCallbackExtension() { return null; }
    /**
     * In this stub, getServerId always returns 0, whereas the SDK returns the id the server gave
     * the message.
     */
    @Override public long getServerId() { return 0; }
    @Override public boolean hasSendAck() { return false; }
    @Override public boolean needMsgAck() { return false; }
    @Override public void setMsgAck() { }
    @Override public int getTeamMsgAckCount() { return 0; }
    @Override public int getTeamMsgUnAckCount() { return 0; }
    @Override public boolean isRemoteRead() { return false; }
    @Override public void setClientAntiSpam(boolean isClientAntiSpam) { }
    @Override public MsgThreadOption getThreadOption() { return null; }
    @Override public boolean isThread() { return false; }
    @Override public void setThreadOption(IMMessage parent) { }
    @Override public int getFromClientType() { return 0; }
    @Override public boolean isInBlackList() { return false; }
    @Override public boolean isDeleted() { return false; }
    @Override public long getQuickCommentUpdateTime() { return 0; }
}
