// Stand-in for the IM SDK: a session in the recent contacts list, with its last message and unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public interface RecentContact {
    String getContent();
    String getContactId();
    String getFromAccount();
    String getFromNick();
    SessionTypeEnum getSessionType();
    MsgStatusEnum getMsgStatus();
    void setMsgStatus(MsgStatusEnum msgStatus);
    MsgAttachment getAttachment();
    String getRecentMessageId();
    MsgTypeEnum getMsgType();
    int getUnreadCount();
    long getTime();
    long getTag();
    void setTag(long tag);
    Map<String, Object> getExtension();
    void setExtension(Map<String, Object> extension);
}
