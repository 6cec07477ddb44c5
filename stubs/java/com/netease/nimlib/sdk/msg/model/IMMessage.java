// Stand-in for the IM SDK: a message, as the client sees it.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {
    String getUuid();
    String getSessionId();
    SessionTypeEnum getSessionType();
    String getFromNick();
    MsgTypeEnum getMsgType();
    MsgStatusEnum getStatus();
    void setStatus(MsgStatusEnum status);
    void setDirect(MsgDirectionEnum direct);
    MsgDirectionEnum getDirect();
    void setContent(String content);
    String getContent();
    long getTime();
    void setFromAccount(String account);
    String getFromAccount();
    void setAttachment(MsgAttachment attachment);
    MsgAttachment getAttachment();
    AttachStatusEnum getAttachStatus();
    void setRemoteExtension(Map<String, Object> remoteExtension);
    Map<String, Object> getLocalExtension();
    String getAttachStr();
    void setForceUploadFile(boolean forceUpload);
    String getCallbackExtension();
    void setLocalExtension(Map<String, Object> localExtension);
    void setPushContent(String pushContent);
    long getServerId();
    Map<String, Object> getRemoteExtension();
    Boolean isChecked();
    void setChecked(Boolean checked);
    boolean hasSendAck();
    boolean needMsgAck();
    String getPushContent();
    void setMsgAck();
    int getTeamMsgAckCount();
    int getTeamMsgUnAckCount();
    void setAttachStatus(AttachStatusEnum attachStatus);
    Map<String, Object> getPushPayload();
    boolean isRemoteRead();
    void setClientAntiSpam(boolean isClientAntiSpam);
    MsgThreadOption getThreadOption();
    boolean isThread();
    void setThreadOption(IMMessage parent);
    void setPushPayload(Map<String, Object> pushPayload);
    void setMemberPushOption(MemberPushOption option);
    boolean isTheSame(IMMessage message);
    int getFromClientType();
    boolean isInBlackList();
    boolean isDeleted();
    MemberPushOption getMemberPushOption();
    void setNIMAntiSpamOption(NIMAntiSpamOption option);
    long getQuickCommentUpdateTime();
    void setConfig(CustomMessageConfig config);
    CustomMessageConfig getConfig();
    NIMAntiSpamOption getNIMAntiSpamOption();
}
