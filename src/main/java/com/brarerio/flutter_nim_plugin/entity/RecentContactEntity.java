/*
 * Wraps a recent-contact record in a plain class that keeps every field as a String, number or
 * map, storing each enum by its constant name. The static transfer method snapshots any
 * RecentContact into a new instance, and transferList applies it to each element of a list. The
 * enum getters rebuild their values with valueOf on each call. Because name() and valueOf are
 * inverses, an enum copied in comes back out as the same constant.
 */
package com.brarerio.flutter_nim_plugin.entity;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentContactEntity implements RecentContact {

    String recentMessageId;
    /**
     * Holds MsgStatusEnum.name(), so getMsgStatus throws IllegalArgumentException for an unknown
     * name and NullPointerException while it is still null on a fresh instance.
     */
    String msgStatus;
    String sessionTypeEnum;
    String fromNick;
    String fromAccount;
    String contactId;
    String content;
    String msgTypeEnum;
    /**
     * Stores whatever reference the source or setExtension supplied, so a caller that changes that
     * map later also changes this view.
     */
    Map<String, Object> extension;
    int unreadCount;
    long time;
    long tag;

    @Override
    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    public String getFromAccount() {
        return this.fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    @Override
    public String getFromNick() {
        return this.fromNick;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        // Session type, message type, time and unread count have no setters, so on an instance
        // built with new they stay null or 0 until transfer fills them, and this valueOf call then
        // throws.
        return SessionTypeEnum.valueOf(this.sessionTypeEnum);
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return MsgStatusEnum.valueOf(msgStatus);
    }

    @Override
    public void setMsgStatus(MsgStatusEnum msgStatusEnum) {
        // Stores only the constant name, so a null argument fails here with NullPointerException
        // rather than storing null.
        this.msgStatus = msgStatusEnum.name();
    }

    @Override
    public MsgAttachment getAttachment() {
        // Returns null no matter what the source had, because transfer does not copy the
        // attachment.
        return null;
    }


    @Override
    public String getRecentMessageId() {
        return this.recentMessageId;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return MsgTypeEnum.valueOf(this.msgTypeEnum);
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }

    @Override
    public int getUnreadCount() {
        return this.unreadCount;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    @Override
    public long getTag() {
        return this.tag;
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public Map<String, Object> getExtension() {
        return this.extension;
    }

    @Override
    public void setExtension(Map<String, Object> map) {
        this.extension = map;
    }

    /**
     * Every source enum getter must return non-null, since .name() is called on each one. The copy
     * is shallow: the strings and the extension map are the source's own objects.
     */
    public static RecentContactEntity transfer(RecentContact recentContact) {
        RecentContactEntity r = new RecentContactEntity();

        r.content = recentContact.getContent();
        r.contactId = recentContact.getContactId();
        r.fromAccount = recentContact.getFromAccount();
        r.fromNick = recentContact.getFromNick();
        r.msgStatus = recentContact.getMsgStatus().name();
        r.msgTypeEnum = recentContact.getMsgType().name();
        r.sessionTypeEnum = recentContact.getSessionType().name();
        r.recentMessageId = recentContact.getRecentMessageId();
        r.extension = recentContact.getExtension();
        r.unreadCount = recentContact.getUnreadCount();
        r.tag = recentContact.getTag();
        r.time = recentContact.getTime();

        return r;
    }

    /**
     * Keeps the input order one to one. An empty list gives an empty ArrayList, and a null element
     * fails inside transfer.
     */
    public static List<RecentContactEntity> transferList(List<RecentContact> recentContacts) {
        List<RecentContactEntity> result = new ArrayList<>();

        for (RecentContact contact : recentContacts) {
            result.add(transfer(contact));
        }

        return result;
    }
}
