// Stand-in for the IM SDK's servers: an in-process IM server. It keeps accounts with tokens and
// profiles, teams with their owner and members, each session's history, the messages waiting for an
// account that is not logged in, and uploaded files. Its starting state is the data file
// stubs/resources/nim-server/nim-server.json, or the file the system property nim.server.data names
// (empty: that one);
// files the data names are read beside it.
package com.netease.nimlib.server;

import com.google.gson.Gson;
import com.netease.nimlib.p.c;
import com.netease.nimlib.c_2;
import com.netease.nimlib.s.r;
import com.netease.nimlib.s.t;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class ImServer {
    private static ImServer instance;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, TeamRecord> teams = new LinkedHashMap<>();
    /** Each session's messages, as their sender sent them. */
    private final Map<String, List<c>> history = new HashMap<>();
    private final Map<String, List<c>> waiting = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    /** A video's url to its thumbnail. */
    private final Map<String, File> thumbs = new HashMap<>();
    private final File store;
    /**
     * Only one account is online at a time: a login replaces the one before it, and messages for
     * any other account wait. The real service keeps every logged-in account connected.
     */
    private String online;
    private Consumer<List<c>> onlineClient;

    public static synchronized ImServer get() {
        if (instance == null) {
            String dataFile = System.getProperty("nim.server.data", "");
            instance = new ImServer(dataFile.isEmpty() ? null : dataFile);
        }
        return instance;
    }

    /** A server started anew from a data file (null: the one shipped with the stand-in). */
    public static synchronized ImServer reset(String dataFile) {
        instance = new ImServer(dataFile);
        return instance;
    }

    private ImServer(String dataFile) {
        try {
            store = Files.createTempDirectory("nim-server").toFile();
            Data data;
            try (InputStream in = open(dataFile, dataFile == null ? "nim-server.json" : new File(dataFile).getName())) {
                data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            }
            for (Account account : data.accounts) {
                accounts.put(account.account, account);
            }
            for (TeamData team : data.teams) {
                TeamRecord record = new TeamRecord(team.id, team.name, team.owner);
                for (String member : team.members) {
                    record.members.add(new Member(team.id, member, member.equals(team.owner) ? TeamMemberType.Owner : TeamMemberType.Normal));
                }
                teams.put(team.id, record);
            }
            // The data file gives no times, so messages are spaced one second apart and the last
            // lands on the current time. With three messages: start at now-3000, then now-2000,
            // now-1000, now.
            long time = t.a() - data.messages.size() * 1000L;
            for (MessageData message : data.messages) {
                c msg = new c();
                msg.a(r.b());
                msg.b(message.to);
                msg.a(SessionTypeEnum.valueOf(message.sessionType));
                msg.setFromAccount(message.from);
                msg.b(time += 1000);
                msg.a(MsgTypeEnum.text.getValue());
                msg.setContent(message.content);
                if (message.video != null) {
                    File video = keep(open(dataFile, message.video));
                    VideoAttachment attachment = new VideoAttachment();
                    attachment.setUrl(url(video));
                    attachment.setSize(video.length());
                    attachment.setMd5(md5(video));
                    attachment.setDisplayName(message.video);
                    attachment.setDuration(message.dur);
                    attachment.setWidth(message.w);
                    attachment.setHeight(message.h);
                    thumbs.put(attachment.getUrl(), keep(open(dataFile, message.thumb)));
                    msg.a(MsgTypeEnum.video.getValue());
                    msg.setAttachment(attachment);
                }
                send(msg);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream open(String dataFile, String name) throws IOException {
        return dataFile == null ? ImServer.class.getResourceAsStream("/nim-server/" + name)
                : new FileInputStream(new File(new File(dataFile).getAbsoluteFile().getParentFile(), name));
    }

    private File keep(InputStream in) throws IOException {
        File file = new File(store, r.b());
        try (InputStream from = in) {
            Files.copy(from, file.toPath());
        }
        return file;
    }

    private String url(File stored) {
        // These urls are names looked up only in this process; the real service gives web
        // addresses a client downloads from.
        String url = "nos://" + stored.getName();
        files.put(url, stored);
        return url;
    }

    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Checks the token; the logged-in client then gets each message addressed to the account. */
    public int login(String account, String token, Consumer<List<c>> client) {
        Account known = accounts.get(account);
        if (known == null || !known.token.equals(token)) {
            return ResponseCode.RES_EACCOUNT;
        }
        online = account;
        onlineClient = client;
        return ResponseCode.RES_SUCCESS;
    }

    public void logout() {
        online = null;
        onlineClient = null;
    }

    /** The messages that waited for the account while it was not logged in. */
    public List<c> takeWaiting(String account) {
        List<c> messages = waiting.remove(account);
        return messages == null ? new ArrayList<>() : messages;
    }

    /** Stores a message and hands it to its receivers: the other account, or every other member of the team. */
    public int send(c msg) {
        String from = msg.getFromAccount();
        List<String> receivers = new ArrayList<>();
        if (msg.getSessionType() == SessionTypeEnum.Team) {
            TeamRecord team = teams.get(msg.getSessionId());
            if (team == null || team.dismissed) {
                return ResponseCode.RES_ETEAM_NOT_EXIST;
            } else if (team.member(from) == null) {
                return ResponseCode.RES_ENOT_TEAM_MEMBER;
            }
            receivers.addAll(team.accounts());
            receivers.remove(from);
        } else if (accounts.containsKey(msg.getSessionId())) {
            receivers.add(msg.getSessionId());
        } else {
            return ResponseCode.RES_ENONEXIST;
        }
        keep(msg, receivers);
        return ResponseCode.RES_SUCCESS;
    }

    private void keep(c msg, List<String> receivers) {
        c stored = msg.copyFor(msg.getFromAccount());
        stored.setStatus(MsgStatusEnum.success);
        stored.setFromNick(accounts.get(msg.getFromAccount()).name);
        history.computeIfAbsent(session(msg.getFromAccount(), msg.getSessionId(), msg.getSessionType()), k -> new ArrayList<>()).add(stored);
        for (String receiver : receivers) {
            List<c> delivered = new ArrayList<>(List.of(stored.copyFor(receiver)));
            if (receiver.equals(online)) {
                // Delivery runs the online client's callback inside send, on the caller's thread,
                // before send returns.
                onlineClient.accept(delivered);
            } else {
                waiting.computeIfAbsent(receiver, k -> new ArrayList<>()).addAll(delivered);
            }
        }
    }

    private static String session(String viewer, String sessionId, SessionTypeEnum type) {
        return type == SessionTypeEnum.Team ? "team:" + sessionId
                : viewer.compareTo(sessionId) < 0 ? viewer + "|" + sessionId : sessionId + "|" + viewer;
    }

    /** A session's history, oldest first, as the viewer's client holds it. */
    public List<c> history(String viewer, String sessionId, SessionTypeEnum type) {
        List<c> messages = new ArrayList<>();
        for (c msg : history.getOrDefault(session(viewer, sessionId, type), new ArrayList<>())) {
            messages.add(msg.copyFor(viewer));
        }
        return messages;
    }

    /** Keeps an uploaded file, and a video's thumbnail when its client made one; gives the file's url. */
    public String upload(File file, File thumb) throws IOException {
        String url = url(keep(new FileInputStream(file)));
        if (thumb != null) {
            thumbs.put(url, keep(new FileInputStream(thumb)));
        }
        return url;
    }

    /** An uploaded file, or a video's thumbnail, by the file's url; null when there is none. */
    public File file(String url, boolean thumb) {
        return url == null ? null : (thumb ? thumbs : files).get(url);
    }

    public NimUserInfo user(String account) {
        return accounts.get(account);
    }

    public int updateUser(String account, Map<UserInfoFieldEnum, Object> fields) {
        Account known = accounts.get(account);
        if (known == null) {
            return ResponseCode.RES_EUNLOGIN;
        }
        for (Map.Entry<UserInfoFieldEnum, Object> field : fields.entrySet()) {
            if (field.getKey() == UserInfoFieldEnum.EXTEND) {
                known.extension = String.valueOf(field.getValue());
            }
        }
        return ResponseCode.RES_SUCCESS;
    }

    /** A team that is not dismissed, or null. */
    public Team team(String tid) {
        TeamRecord team = teams.get(tid);
        return team == null || team.dismissed ? null : team;
    }

    /** A team's member accounts; none when there is no such team. */
    public List<String> members(String tid) {
        TeamRecord team = teams.get(tid);
        return team == null || team.dismissed ? new ArrayList<>() : team.accounts();
    }

    public TeamMember member(String tid, String account) {
        TeamRecord team = teams.get(tid);
        return team == null || team.dismissed ? null : team.member(account);
    }

    public List<Team> teamsOf(String account) {
        List<Team> mine = new ArrayList<>();
        for (TeamRecord team : teams.values()) {
            if (!team.dismissed && team.member(account) != null) {
                mine.add(team);
            }
        }
        return mine;
    }

    public int quitTeam(String account, String tid) {
        TeamRecord team = teams.get(tid);
        int code = team == null || team.dismissed ? ResponseCode.RES_ETEAM_NOT_EXIST
                : team.member(account) == null ? ResponseCode.RES_ENOT_TEAM_MEMBER : ResponseCode.RES_SUCCESS;
        if (code == ResponseCode.RES_SUCCESS) {
            List<String> told = team.accounts();
            team.members.remove(team.member(account));
            notice(team, account, NotificationType.LeaveTeam, null, told);
        }
        return code;
    }

    public int dismissTeam(String account, String tid) {
        int code = ownerCheck(account, tid);
        if (code == ResponseCode.RES_SUCCESS) {
            TeamRecord team = teams.get(tid);
            team.dismissed = true;
            notice(team, account, NotificationType.DismissTeam, null, team.accounts());
        }
        return code;
    }

    public int updateTeam(String account, String tid, Map<TeamFieldEnum, Serializable> fields) {
        int code = ownerCheck(account, tid);
        if (code == ResponseCode.RES_SUCCESS) {
            TeamRecord team = teams.get(tid);
            Map<String, String> changed = new LinkedHashMap<>();
            for (Map.Entry<TeamFieldEnum, Serializable> field : fields.entrySet()) {
                changed.put(field.getKey().name(), String.valueOf(field.getValue()));
                if (field.getKey() == TeamFieldEnum.Name) {
                    team.name = String.valueOf(field.getValue());
                } else {
                    team.icon = String.valueOf(field.getValue());
                }
            }
            notice(team, account, NotificationType.UpdateTeam, changed, team.accounts());
        }
        return code;
    }

    private int ownerCheck(String account, String tid) {
        TeamRecord team = teams.get(tid);
        return team == null || team.dismissed ? ResponseCode.RES_ETEAM_NOT_EXIST
                : !team.owner.equals(account) ? ResponseCode.RES_EPERMISSION : ResponseCode.RES_SUCCESS;
    }

    /** A team notification message in the team's session, to everyone told, the operator included. */
    private void notice(TeamRecord team, String operator, NotificationType type, Map<String, String> fields, List<String> told) {
        c msg = new c();
        msg.a(r.b());
        msg.b(team.id);
        msg.a(SessionTypeEnum.Team);
        msg.setFromAccount(operator);
        msg.b(t.a());
        msg.a(MsgTypeEnum.notification.getValue());
        msg.setAttachment(new NotificationAttachment(type, List.of(operator), fields));
        keep(msg, told);
    }

    private static class Data {
        List<Account> accounts;
        List<TeamData> teams;
        List<MessageData> messages;
    }

    private static class TeamData {
        String id;
        String name;
        String owner;
        List<String> members;
    }

    /** A message waiting for its receiver; with a video, the video file and its thumbnail image. */
    private static class MessageData {
        String from;
        String to;
        String sessionType;
        String content;
        String video;
        String thumb;
        long dur;
        int w;
        int h;
    }

    private static class Account implements NimUserInfo {
        String account;
        String token;
        String name;
        String avatar;
        String signature;
        String email;
        String mobile;
        String extension;

        @Override public String getAccount() { return account; }
        @Override public String getName() { return name; }
        @Override public String getAvatar() { return avatar; }
        @Override public String getSignature() { return signature; }
        @Override public String getEmail() { return email; }
        @Override public String getMobile() { return mobile; }
        @Override public String getExtension() { return extension; }
    }

    private static class TeamRecord implements Team {
        final String id;
        final String owner;
        /**
         * Set when the data file is loaded, so a team's creation time is this server's start, not
         * a stored time as the real service gives.
         */
        final long createTime = t.a();
        final List<Member> members = new ArrayList<>();
        String name;
        String icon;
        String extension;
        boolean dismissed;

        TeamRecord(String id, String name, String owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }

        Member member(String account) {
            for (Member member : members) {
                if (member.account.equals(account)) {
                    return member;
                }
            }
            return null;
        }

        List<String> accounts() {
            List<String> accounts = new ArrayList<>();
            for (Member member : members) {
                accounts.add(member.account);
            }
            return accounts;
        }

        @Override public boolean isMyTeam() { return !dismissed && member(c_2.k()) != null; }
        @Override public String getId() { return id; }
        @Override public String getName() { return name; }
        @Override public String getIcon() { return icon; }
        @Override public String getCreator() { return owner; }
        @Override public int getMemberCount() { return members.size(); }
        @Override public long getCreateTime() { return createTime; }
        @Override public String getExtension() { return extension; }
        @Override public void setExtension(String extension) { this.extension = extension; }
        // What this server does not keep per team: one setting for all, no announcement or limits.
        @Override public TeamTypeEnum getType() { return TeamTypeEnum.Advanced; }
        @Override public String getAnnouncement() { return null; }
        @Override public String getIntroduce() { return null; }
        @Override public VerifyTypeEnum getVerifyType() { return VerifyTypeEnum.Free; }
        @Override public String getExtServer() { return null; }
        @Override public TeamMessageNotifyTypeEnum getMessageNotifyType() { return TeamMessageNotifyTypeEnum.All; }
        /**
         * A fixed limit of 200 for every team, where the real service reports each team's own
         * limit.
         */
        @Override public int getMemberLimit() { return 200; }
        @Override public boolean isAllMute() { return false; }
        @Override public TeamInviteModeEnum getTeamInviteMode() { return TeamInviteModeEnum.Manager; }
        @Override public TeamBeInviteModeEnum getTeamBeInviteMode() { return TeamBeInviteModeEnum.NoAuth; }
        @Override public TeamUpdateModeEnum getTeamUpdateMode() { return TeamUpdateModeEnum.Manager; }
        @Override public TeamExtensionUpdateModeEnum getTeamExtensionUpdateMode() { return TeamExtensionUpdateModeEnum.Manager; }
        @Override public TeamAllMuteModeEnum getMuteMode() { return TeamAllMuteModeEnum.Cancel; }
        @Override public boolean mute() { return false; }
    }

    private static class Member implements TeamMember {
        final String tid;
        final String account;
        final TeamMemberType type;
        /**
         * Likewise the join time is when this server loaded the data or added the member, not a
         * stored time.
         */
        final long joinTime = t.a();

        Member(String tid, String account, TeamMemberType type) {
            this.tid = tid;
            this.account = account;
            this.type = type;
        }

        @Override public String getTid() { return tid; }
        @Override public String getAccount() { return account; }
        @Override public TeamMemberType getType() { return type; }
        @Override public long getJoinTime() { return joinTime; }
        /**
         * Always true here, since a member who quits is removed from the list; the real SDK
         * reports false for an account that has left the team.
         */
        @Override public boolean isInTeam() { return true; }
        // No team nicknames, mutes, extensions or invitations on this server.
        @Override public String getTeamNick() { return null; }
        @Override public boolean isMute() { return false; }
        @Override public Map<String, Object> getExtension() { return null; }
        @Override public String getInvitorAccid() { return null; }
    }
}
