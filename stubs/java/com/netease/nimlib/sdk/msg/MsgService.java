// Stand-in for the IM SDK: the client's messages, sessions and recent contacts, kept locally, and the requests
// that send messages and move their files through the in-process server.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.c_2;
import com.netease.nimlib.p.c;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.server.ImServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Each session's messages, oldest first, and its recent contact: those of the account last logged in. */
    private final Map<String, List<c>> sessions = new HashMap<>();
    private final Map<String, Recent> recents = new HashMap<>();
    private String owner;
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + ":" + sessionId;
    }

    private MsgServiceObserve observers() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    /**
     * Keeps one account's messages and recent contacts in memory only and drops them all when a
     * different account is found logged in, so going back to an earlier account starts empty; the
     * SDK instead keeps them in a local database for each account.
     */
    private void own() {
        if (c_2.k() != null && !Objects.equals(owner, c_2.k())) {
            owner = c_2.k();
            sessions.clear();
            recents.clear();
        }
    }

    private void store(c msg) {
        List<c> session = sessions.computeIfAbsent(key(msg.getSessionId(), msg.getSessionType()), k -> new ArrayList<>());
        session.removeIf(msg::isTheSame);
        int at = session.size();
        while (at > 0 && session.get(at - 1).getTime() > msg.getTime()) {
            at--;
        }
        session.add(at, msg);
    }

    private Recent recent(IMMessage msg) {
        Recent recent = recents.computeIfAbsent(key(msg.getSessionId(), msg.getSessionType()), k -> new Recent());
        recent.contactId = msg.getSessionId();
        recent.sessionType = msg.getSessionType();
        recent.fromAccount = msg.getFromAccount();
        recent.fromNick = msg.getFromNick();
        recent.recentMessageId = msg.getUuid();
        recent.content = msg.getContent();
        recent.msgType = msg.getMsgType();
        recent.msgStatus = msg.getStatus();
        recent.attachment = msg.getAttachment();
        recent.time = msg.getTime();
        return recent;
    }

    private boolean chatting(IMMessage msg) {
        return MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)
                || msg.getSessionId().equals(chattingAccount) && msg.getSessionType() == chattingType;
    }

    /** Messages the server hands to the logged-in client: each adds to its session's unread count unless that session is the chatting one. */
    public void receive(List<c> messages) {
        own();
        List<RecentContact> changed = new ArrayList<>();
        for (c msg : messages) {
            store(msg);
            Recent recent = recent(msg);
            if (msg.getDirect() == MsgDirectionEnum.In && !chatting(msg)) {
                recent.unreadCount++;
                NIMClient.notify(msg);
            }
            changed.remove(recent);
            changed.add(recent);
        }
        if (!messages.isEmpty()) {
            NIMClient.post(observers().received, new ArrayList<IMMessage>(messages));
            NIMClient.post(observers().recents, changed);
        }
    }

    /** The session being read ("all": every session), whose messages don't count as unread. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        chattingType = sessionType;
        clearUnreadCount(account, sessionType);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        own();
        List<RecentContact> contacts = new ArrayList<>(recents.values());
        contacts.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, contacts);
    }

    public void deleteRecentContact(RecentContact contact) {
        deleteRecentContact2(contact.getContactId(), contact.getSessionType());
    }

    public void deleteRecentContact2(String sessionId, SessionTypeEnum sessionType) {
        recents.remove(key(sessionId, sessionType));
    }

    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        Recent recent = recents.get(key(sessionId, sessionType));
        if (recent != null && recent.unreadCount > 0) {
            recent.unreadCount = 0;
            NIMClient.post(observers().recents, List.of(recent));
        }
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (Recent recent : recents.values()) {
            total += recent.unreadCount;
        }
        return total;
    }

    /** Uploads the attachment's file, with progress, then sends; the message is kept locally whatever the outcome. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        own();
        c msg = (c) message;
        if (c_2.k() == null) {
            return new InvocationFuture<>(ResponseCode.RES_EUNLOGIN, null);
        }
        msg.setFromAccount(c_2.k());
        msg.setDirect(MsgDirectionEnum.Out);
        int code = ResponseCode.RES_SUCCESS;
        MsgAttachment attachment = msg.getAttachment();
        if (attachment instanceof FileAttachment && ((FileAttachment) attachment).getUrl() == null) {
            code = upload(msg, (FileAttachment) attachment);
        }
        if (code == ResponseCode.RES_SUCCESS) {
            code = ImServer.get().send(msg);
        }
        msg.setStatus(code == ResponseCode.RES_SUCCESS ? MsgStatusEnum.success : MsgStatusEnum.fail);
        store(msg);
        NIMClient.post(observers().recents, List.of(recent(msg)));
        return new InvocationFuture<>(code, null);
    }

    private int upload(c msg, FileAttachment attachment) {
        if (attachment.getPath() == null) {
            msg.setAttachStatus(AttachStatusEnum.fail);
            return ResponseCode.RES_ENONEXIST;
        }
        File file = new File(attachment.getPath());
        String thumb = attachment instanceof VideoAttachment ? ((VideoAttachment) attachment).getThumbPath() : null;
        try {
            attachment.setUrl(ImServer.get().upload(file, thumb == null ? null : new File(thumb)));
        } catch (IOException e) {
            msg.setAttachStatus(AttachStatusEnum.fail);
            return ResponseCode.RES_EXCEPTION;
        }
        progress(msg.getUuid(), file.length());
        msg.setAttachStatus(AttachStatusEnum.transferred);
        return ResponseCode.RES_SUCCESS;
    }

    /**
     * Posts two fixed events, half and then all of total, only after the upload or copy has
     * already finished, whereas the SDK reports progress as the bytes actually move.
     */
    private void progress(String uuid, long total) {
        NIMClient.post(observers().progress, new AttachmentProgress(uuid, total / 2, total));
        NIMClient.post(observers().progress, new AttachmentProgress(uuid, total, total));
    }

    /** Up to limit messages next to the anchor, oldest first: by the anchor's place when it is in the list, else by its time. */
    private static List<c> page(List<c> all, IMMessage anchor, boolean older, int limit) {
        int from = 0;
        int to = all.size();
        int at = -1;
        for (int i = 0; i < all.size(); i++) {
            at = all.get(i).isTheSame(anchor) ? i : at;
        }
        for (int i = 0; at < 0 && i < all.size(); i++) {
            if (older && anchor.getTime() != 0 && all.get(i).getTime() >= anchor.getTime()) {
                to = Math.min(to, i);
            } else if (!older && all.get(i).getTime() <= anchor.getTime()) {
                from = i + 1;
            }
        }
        if (at >= 0) {
            from = older ? 0 : at + 1;
            to = older ? at : all.size();
        }
        return new ArrayList<>(older ? all.subList(Math.max(from, to - limit), to) : all.subList(from, Math.min(to, from + limit)));
    }

    /** The local messages of the anchor's session; an anchor at time 0 walking to older ones starts from the newest. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        own();
        List<c> page = page(sessions.getOrDefault(key(anchor.getSessionId(), anchor.getSessionType()), new ArrayList<>()),
                anchor, direction == QueryDirectionEnum.QUERY_OLD, limit);
        if (!asc) {
            Collections.reverse(page);
        }
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, new ArrayList<>(page));
    }

    /** The server's messages of the anchor's session older than the anchor, newest first; with persist they are kept locally too. */
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        own();
        if (c_2.k() == null) {
            return new InvocationFuture<>(ResponseCode.RES_EUNLOGIN, null);
        }
        List<c> page = page(ImServer.get().history(c_2.k(), anchor.getSessionId(), anchor.getSessionType()), anchor, true, limit);
        Collections.reverse(page);
        for (c msg : page) {
            List<c> local = sessions.get(key(msg.getSessionId(), msg.getSessionType()));
            if (persist && (local == null || local.stream().noneMatch(msg::isTheSame))) {
                store(msg);
            }
        }
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, new ArrayList<>(page));
    }

    /** Copies the file, or with thumb a video's thumbnail, from the server to its local place, with progress. */
    public InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        FileAttachment attachment = msg.getAttachment() instanceof FileAttachment ? (FileAttachment) msg.getAttachment() : null;
        File source = attachment == null ? null : ImServer.get().file(attachment.getUrl(), thumb);
        if (source == null) {
            return new InvocationFuture<>(ResponseCode.RES_ENONEXIST, null);
        }
        File target = new File(thumb ? ((VideoAttachment) attachment).getThumbPathForSave() : attachment.getPathForSave());
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return new InvocationFuture<>(ResponseCode.RES_EXCEPTION, null);
        }
        if (!thumb) {
            attachment.setPath(target.getPath());
        }
        progress(msg.getUuid(), target.length());
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, null);
    }

    private static class Recent implements RecentContact {
        String contactId;
        SessionTypeEnum sessionType;
        String fromAccount;
        String fromNick;
        String recentMessageId;
        String content;
        MsgTypeEnum msgType;
        MsgStatusEnum msgStatus;
        MsgAttachment attachment;
        int unreadCount;
        long time;
        long tag;
        Map<String, Object> extension;

        @Override public String getContactId() { return contactId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getFromAccount() { return fromAccount; }
        @Override public String getFromNick() { return fromNick; }
        @Override public String getRecentMessageId() { return recentMessageId; }
        @Override public String getContent() { return content; }
        @Override public MsgTypeEnum getMsgType() { return msgType; }
        @Override public MsgStatusEnum getMsgStatus() { return msgStatus; }
        @Override public void setMsgStatus(MsgStatusEnum msgStatus) { this.msgStatus = msgStatus; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public int getUnreadCount() { return unreadCount; }
        @Override public long getTime() { return time; }
        @Override public long getTag() { return tag; }
        @Override public void setTag(long tag) { this.tag = tag; }
        @Override public Map<String, Object> getExtension() { return extension; }
        @Override public void setExtension(Map<String, Object> extension) { this.extension = extension; }
    }
}
