/*
 * Drives the plugin through the example Host one text step at a time, and checks both the replies
 * Dart would get and the calls the plugin makes back into Dart. TestApp resets the IM server for
 * each test, so every test starts from the same data: alice with token alice-token, bob, and teams
 * 1001 and 1002, with messages already waiting for alice. A step line starts with im, native or
 * push, followed by a method or file and its JSON arguments. Replies are kept per method in
 * host.replies, and outgoing invocations and notifications are kept in host.lines.
 */
package com.brarerio.flutter_nim_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarerio.TestApp;
import com.brarerio.example.Host;
import com.brarerio.example.HostActivity;
import com.brarerio.flutter_nim_plugin.entity.Message;
import com.brarerio.flutter_nim_plugin.entity.RecentContactEntity;
import com.brarerio.nim.IMHelper;
import com.brarerio.nim.preference.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.p.c;
import com.netease.nimlib.s.r;
import com.netease.nimlib.s.t;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.ImServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Each IM job through the channel, as the example host joins the plugin, against the stand-in's server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FlutterNimPluginTest {
    /**
     * Logs in with alice's correct token; the wrong-token step in the login test gets code 302
     * instead.
     */
    private static final String LOGIN = "im login {\"account\":\"alice\",\"token\":\"alice-token\"}";
    private Host host;

    @Before
    public void setUp() {
        // Host(false) serves every test except theOldEmbeddingRegistersTheChannel, which replaces
        // it with Host(true).
        host = new Host(false);
    }

    private void steps(String... lines) throws IOException {
        for (String line : lines) {
            // Steps run in the given order, and later lines refer to earlier replies as $method,
            // or as $method.N for the N-th element of a list reply.
            host.run(line);
        }
    }

    private Object reply(String method) {
        // Only one reply is kept per method name, so calling a method again replaces the earlier
        // answer; the check of getTotalUnreadCount going from 3 to 1 relies on this.
        return host.replies.get(method);
    }

    /** Dart awaits every call, so each must be answered. */
    private void assertAnswered(String... methods) {
        for (String method : methods) {
            assertTrue(method + " is answered", host.replies.containsKey(method));
        }
    }

    private JsonElement json(String method) {
        // The cast assumes a string reply, so boolean or int replies must be read through reply
        // instead.
        return JsonParser.parseString((String) reply(method));
    }

    /** What the plugin sent to Dart with invokeMethod. */
    private List<String> invoked(String method) {
        List<String> calls = new ArrayList<>();
        for (String line : host.lines) {
            // The "<< " marker plus the space after the name comes to 4 characters, so for
            // onMessageComming (16 letters) the payload starts at index 20.
            if (line.startsWith("<< " + method + " ")) {
                calls.add(line.substring(method.length() + 4));
            }
        }
        return calls;
    }

    /** A message from bob that the server hands on, as bob's own client would send it. */
    private static void bobSends(String to, SessionTypeEnum type, String text) {
        c msg = new c();
        msg.a(r.b());
        msg.b(to);
        msg.a(type);
        msg.setFromAccount("bob");
        msg.a(MsgTypeEnum.text.getValue());
        msg.setContent(text);
        msg.b(t.a());
        // A message sent before LOGIN, as in the history test, is among what alice's client holds
        // once she logs in.
        ImServer.get().send(msg);
    }

    private static List<String> contents(JsonElement messages) {
        List<String> contents = new ArrayList<>();
        for (JsonElement message : messages.getAsJsonArray()) {
            JsonObject fields = message.getAsJsonObject();
            // A message without content, such as bob's waiting video, shows as its type, so
            // history lists mix texts with "video".
            contents.add(fields.has("content") ? fields.get("content").getAsString() : fields.get("msgTypeEnum").getAsString());
        }
        return contents;
    }

    @Test
    public void initLogsInWithTheSavedAccount() throws IOException {
        Preferences.saveUserAccount("alice");
        Preferences.saveUserToken("alice-token");
        // Saved credentials together with a cleared IMHelper instance make FlutterNimPlugin.init
        // behave as on a fresh start, logging alice in without any login step.
        ReflectionHelpers.setStaticField(IMHelper.class, "instance", null);
        FlutterNimPlugin.init(RuntimeEnvironment.getApplication(), HostActivity.class);
        steps("im isUserLogined {}", "im getCurAccount");
        assertEquals(true, reply("isUserLogined"));
        assertEquals("alice", reply("getCurAccount"));
    }

    @Test
    public void getPlatformVersionAndImInit() throws IOException {
        steps("im getPlatformVersion", "im imInit");
        assertEquals("Android 15", reply("getPlatformVersion"));
        assertAnswered("imInit");
    }

    @Test
    public void loginChecksTheTokenAndLogoutEndsTheSession() throws IOException {
        steps("im login {\"account\":\"alice\",\"token\":\"wrong\"}");
        // A failed call is answered with a single string: error error_code, then a message and the
        // server code, here 302.
        assertEquals("error error_code 登录失败 302", reply("login"));
        steps(LOGIN, "im isUserLogined {}", "im getCurAccount");
        assertEquals("alice", json("login").getAsJsonObject().get("account").getAsString());
        assertEquals(true, reply("isUserLogined"));
        assertEquals("alice", reply("getCurAccount"));
        steps("im logout", "im isUserLogined {}");
        assertEquals(false, reply("isUserLogined"));
        assertAnswered("logout");
    }

    @Test
    public void waitingMessagesReachDartAtLoginUntilTheObserversAreRemoved() throws IOException {
        // Observers registered before LOGIN still receive the messages that were waiting on the
        // server.
        steps("im registerIncomingMessageObserver {\"register\":true}", "im registerRecentContactsListener {}", LOGIN,
                "im getTotalUnreadCount");
        assertEquals(List.of("你好，Alice", "大家好"), contents(JsonParser.parseString(invoked("onMessageComming").get(0))).subList(0, 2));
        RecentContactEntity[] recents = new Gson().fromJson(invoked("onRecentContactMessageComming").get(0), RecentContactEntity[].class);
        assertEquals("1001", recents[0].getContactId());
        // Three messages are unread in all; clearing bob's P2P session removes its two, leaving 3
        // - 2 = 1.
        assertEquals(3, reply("getTotalUnreadCount"));
        steps("im clearUnreadCount {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\"}", "im getTotalUnreadCount");
        assertEquals(1, reply("getTotalUnreadCount"));

        steps("im registerIncomingMessageObserver {\"register\":false}", "im unRegisterRecentContactsListener");
        bobSends("alice", SessionTypeEnum.P2P, "还在吗");
        host.settle();
        // After both observers are removed, bob's new message adds no call: onMessageComming stays
        // at one call and the recent-contact callback at two.
        assertEquals(1, invoked("onMessageComming").size());
        assertEquals(1, invoked("onRecentContactMessageComming").size() - 1);
        assertAnswered("registerIncomingMessageObserver", "registerRecentContactsListener", "unRegisterRecentContactsListener");
    }

    @Test
    public void theChattingSessionGainsNoUnreadCountNorNotification() throws IOException {
        // Marking bob's session as the one being viewed before LOGIN makes bob's waiting messages
        // count as read and raise no notification.
        steps("im setChattingAccount {\"sessionId\":\"bob\",\"sessionType\":\"P2P\"}", LOGIN, "im queryRecentContacts",
                "im getTotalUnreadCount");
        for (RecentContactEntity recent : new Gson().fromJson((String) reply("queryRecentContacts"), RecentContactEntity[].class)) {
            // bob's session shows 0 unread and every other session shows 1.
            assertEquals(recent.getContactId().equals("bob") ? 0 : 1, recent.getUnreadCount());
        }
        assertEquals(1, reply("getTotalUnreadCount"));
        assertAnswered("setChattingAccount");
        // only the other session's message shows in the status bar, titled with its sender's name
        assertEquals(List.of("notification Carol: 大家好"), host.lines.stream().filter(line -> line.startsWith("notification")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void eachKindOfMessageIsBuiltWithItsAttachment() throws IOException {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the plugin creates is recorded, so the player's state can be checked
        // after the video is sent.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // clip.mp4 and tall.mp4 hold the same bytes pushed with swapped dimensions, and both are
        // pushed before anything is sent.
        steps(LOGIN, "push example/media/red.png /sdcard/DCIM/red.png",
                "push example/media/clip.mp4 /sdcard/DCIM/clip.mp4 {\"duration\":5000,\"width\":640,\"height\":360}",
                "push example/media/clip.mp4 /sdcard/DCIM/tall.mp4 {\"duration\":4000,\"width\":360,\"height\":640}",
                "im sendTextMessage {\"sessionId\":\"bob\",\"sessionType\":\"P2P\",\"text\":\"晚上好\"}",
                "im sendImageMessage {\"sessionId\":\"1001\",\"sessionType\":\"Team\",\"filePath\":\"/sdcard/DCIM/red.png\"}",
                "im sendFileMessage {\"sessionId\":\"bob\",\"sessionType\":\"0\",\"filePath\":\"/sdcard/DCIM/red.png\"}",
                "im sendAudioMessage {\"sessionId\":\"bob\",\"sessionType\":\"P2P\",\"filePath\":\"/sdcard/DCIM/clip.mp4\",\"length\":2500.0}",
                "im sendVideoMessage {\"sessionId\":\"bob\",\"sessionType\":\"P2P\",\"filePath\":\"/sdcard/DCIM/clip.mp4\"}");
        assertEquals("晚上好", json("sendTextMessage").getAsJsonObject().get("content").getAsString());
        JsonObject image = attachment("sendImageMessage");
        assertEquals(400, image.get("w").getAsInt());
        assertEquals(200, image.get("h").getAsInt());
        assertEquals("red.png", attachment("sendFileMessage").get("name").getAsString());
        // sessionType "0" is read as P2P, the same way typeEnum accepts the numeric value.
        assertEquals("P2P", json("sendFileMessage").getAsJsonObject().get("sessionTypeEnum").getAsString());
        // The audio length arrives as 2500.0 and comes back as the whole number 2500.
        assertEquals(2500, attachment("sendAudioMessage").get("dur").getAsInt());
        JsonObject video = attachment("sendVideoMessage");
        assertEquals(5000, video.get("dur").getAsInt());
        assertEquals("the size of the video sent, not of the last one pushed", 640, video.get("w").getAsInt());
        assertEquals(32, video.get("md5").getAsString().length());
        assertEquals("the player that read the video's size is released", ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue("the thumbnail made from a video larger than the thumbnail", new File(json("sendVideoMessage").getAsJsonObject().get("content").getAsString()).isFile());

        // A step without a sessionId, or with a file that was never pushed, is answered with an
        // error string instead of a message.
        steps("im sendTextMessage {\"sessionType\":\"P2P\",\"text\":\"?\"}",
                "im sendImageMessage {\"sessionId\":\"bob\",\"sessionType\":\"P2P\",\"filePath\":\"/sdcard/DCIM/none.png\"}");
        assertEquals("error error_code sessionId is null ", reply("sendTextMessage"));
        assertTrue(((String) reply("sendImageMessage")).startsWith("error "));
    }

    private JsonObject attachment(String method) {
        return JsonParser.parseString(json(method).getAsJsonObject().get("msgAttachment").getAsString()).getAsJsonObject();
    }

    @Test
    public void sendMessageUploadsWithProgressAndTheMessageShowsEverywhere() throws IOException {
        // $sendImageMessage hands the image message built by the previous step to sendMessage.
        steps("im registerIncomingMessageObserver {\"register\":true}", LOGIN, "push example/media/red.png /sdcard/DCIM/red.png",
                "im sendImageMessage {\"sessionId\":\"bob\",\"sessionType\":\"P2P\",\"filePath\":\"/sdcard/DCIM/red.png\"}",
                "im sendMessage {\"message\":\"$sendImageMessage\",\"resend\":false}",
                "im loadFromLocal {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\",\"loadMore\":false}",
                "im loadFromRemote {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\"}", "im queryRecentContacts");
        String uuid = json("sendImageMessage").getAsJsonObject().get("uuid").getAsString();
        assertEquals(true, reply("sendMessage"));
        // Index 1 is the second progress call, the one at 100 percent, and it names the message
        // that was sent.
        assertEquals("{progress=100.0, uuid=" + uuid + "}", invoked("onUploadProgressChange").get(1));
        JsonArray local = json("loadFromLocal").getAsJsonArray();
        // Local history lists the oldest message first, so the sent message is last; remote
        // history and the recent contact list put it first.
        assertEquals(uuid, local.get(local.size() - 1).getAsJsonObject().get("uuid").getAsString());
        assertEquals(uuid, json("loadFromRemote").getAsJsonArray().get(0).getAsJsonObject().get("uuid").getAsString());
        assertEquals(uuid, json("queryRecentContacts").getAsJsonArray().get(0).getAsJsonObject().get("recentMessageId").getAsString());

        // nobody is not a known account, so sending to it fails with server code 404 and the
        // resend error text.
        steps("im sendTextMessage {\"sessionId\":\"nobody\",\"sessionType\":\"P2P\",\"text\":\"?\"}",
                "im sendMessage {\"message\":\"$sendTextMessage\",\"resend\":false}");
        assertEquals("error error_code 消息重发 发送失败，错误码：404 ", reply("sendMessage"));
    }

    @Test
    public void historyPagesByTwentyFromTheAnchorEitherWay() throws IOException {
        // These 25 messages, m1 to m25, join bob's two waiting messages, giving 27 messages in
        // that session.
        for (int i = 1; i <= 25; i++) {
            bobSends("alice", SessionTypeEnum.P2P, "m" + i);
        }
        steps(LOGIN, "im loadFromLocal {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\",\"loadMore\":false}");
        List<String> newest = contents(json("loadFromLocal"));
        // Without an anchor the newest 20 come back oldest first, from m6 to m25, since 25 - 20 +
        // 1 = 6.
        assertEquals(20, newest.size());
        assertEquals("m6", newest.get(0));
        assertEquals("m25", newest.get(19));
        // Anchored on m6 and paging back, the 7 older messages return, with the anchor itself
        // excluded.
        steps("im loadFromLocal {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\",\"loadMore\":false,\"anchor\":\"$loadFromLocal.0\"}");
        assertEquals(List.of("你好，Alice", "video", "m1", "m2", "m3", "m4", "m5"), contents(json("loadFromLocal")));
        // An anchor at time 1 sits before every message, so with loadMore true the page runs
        // forward from the oldest message and fills all 20.
        steps("native getAnchor {\"sessionId\":\"bob\",\"sessionType\":\"P2P\",\"content\":\"\",\"time\":1}",
                "im loadFromLocal {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\",\"loadMore\":true,\"anchor\":\"$getAnchor\"}");
        assertEquals("你好，Alice", contents(json("loadFromLocal")).get(0));
        assertEquals(20, json("loadFromLocal").getAsJsonArray().size());

        steps("im loadFromRemote {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\"}");
        // Remote history comes newest first, so its element 19 is m6 and the next page starts at
        // m5 going down.
        assertEquals("m25", contents(json("loadFromRemote")).get(0));
        steps("im loadFromRemote {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\",\"anchor\":\"$loadFromRemote.19\"}");
        assertEquals(List.of("m5", "m4", "m3", "m2", "m1"), contents(json("loadFromRemote")).subList(0, 5));
    }

    @Test
    public void userInfoIsReadUpdatedAndTitled() throws IOException {
        steps(LOGIN, "im getUserInfo \"bob\"");
        assertEquals("Bob", json("getUserInfo").getAsJsonObject().get("name").getAsString());
        steps("im getUserInfo \"nobody\"");
        assertEquals("error error_code 获取用户信息失败 ", reply("getUserInfo"));
        // updateUserInfo replies null on success, and the given fields come back as a JSON string
        // in the user's extension.
        steps("im updateUserInfo {\"city\":\"杭州\"}", "im getUserInfo \"alice\"");
        assertNull(reply("updateUserInfo"));
        assertEquals("{\"city\":\"杭州\"}", json("getUserInfo").getAsJsonObject().get("extension").getAsString());
        // getUserTitleName follows UserInfoHelper: bob's nickname for P2P and the team name for
        // 1001.
        steps("im getUserTitleName {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\"}");
        assertEquals("Bob", reply("getUserTitleName"));
        steps("im getUserTitleName {\"id\":\"1001\",\"sessionTypeEnum\":\"Team\"}");
        assertEquals("家庭群", reply("getUserTitleName"));
    }

    @Test
    public void teamsAndMembersAreReadOrRefused() throws IOException {
        steps(LOGIN, "im getTeamInfo \"1001\"", "im fetchTeamMemberList \"1001\"",
                "im fetchTeamMember {\"tid\":\"1001\",\"account\":\"bob\"}", "im getAllTeams");
        assertEquals("家庭群", json("getTeamInfo").getAsJsonObject().get("name").getAsString());
        assertEquals(3, json("fetchTeamMemberList").getAsJsonArray().size());
        assertEquals("Normal", json("fetchTeamMember").getAsJsonObject().get("teamMemberType").getAsString());
        // alice belongs to two teams, 1001 and 1002.
        assertEquals(2, json("getAllTeams").getAsJsonArray().size());
        steps("im getTeamInfo \"9999\"", "im fetchTeamMemberList \"9999\"", "im fetchTeamMember {\"tid\":\"1001\",\"account\":\"dave\"}");
        // The unknown team 9999 fails with 803 for both team info and the member list, and an
        // account outside an existing team fails with 804.
        assertEquals("error error_code 获取群资料失败 803", reply("getTeamInfo"));
        assertEquals("error error_code 获取群成员列表 803", reply("fetchTeamMemberList"));
        assertEquals("error error_code 获取群成员资料失败 804", reply("fetchTeamMember"));
    }

    @Test
    public void updateTeamInfoRenamesOnlyForTheOwner() throws IOException {
        // Renaming 1001 succeeds for alice, while renaming 1002 is refused.
        steps(LOGIN, "im updateTeamInfo {\"tid\":\"1001\",\"name\":\"新群名\"}", "im getTeamInfo \"1001\"");
        assertEquals(true, reply("updateTeamInfo"));
        assertEquals("新群名", json("getTeamInfo").getAsJsonObject().get("name").getAsString());
        // An empty name and an empty icon change nothing and are answered false.
        steps("im updateTeamInfo {\"tid\":\"1001\",\"name\":\"\",\"icon\":\"\"}");
        assertEquals(false, reply("updateTeamInfo"));
        steps("im updateTeamInfo {\"tid\":\"1002\",\"name\":\"不是群主\"}");
        assertEquals(false, reply("updateTeamInfo"));
    }

    @Test
    public void nativeCallsQuitAndDismissTeamsAndDropSessions() throws IOException {
        // After quitTeam and dismissTeam alice is in no team, yet 1001's local history keeps the
        // dismiss notification, worded by TeamNotificationHelper with alice's nickname.
        steps(LOGIN, "native quitTeam \"1002\"", "native dismissTeam \"1001\"", "im getAllTeams",
                "im loadFromLocal {\"id\":\"1001\",\"sessionTypeEnum\":\"Team\",\"loadMore\":false}");
        assertEquals(0, json("getAllTeams").getAsJsonArray().size());
        assertEquals(List.of("大家好", "Alice 解散了群"), contents(json("loadFromLocal")));

        // After bob's session is removed and the first remaining recent contact is deleted, only
        // 1002 is left.
        steps("im removeSession {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\"}", "im queryRecentContacts",
                "native deleteRecentContact \"$queryRecentContacts.0\"", "native setImTids \"1001,1002\"", "im queryRecentContacts");
        assertAnswered("removeSession");
        JsonArray left = json("queryRecentContacts").getAsJsonArray();
        assertEquals(1, left.size());
        assertEquals("1002", left.get(0).getAsJsonObject().get("contactId").getAsString());
        // The raw Kit preferences are read directly, which pins the file name and the current_tids
        // key that Preferences uses.
        assertEquals("1001,1002", RuntimeEnvironment.getApplication().getSharedPreferences("Kit", Context.MODE_PRIVATE)
                .getString("current_tids", null));
    }

    @Test
    public void videoThumbnailAndAttachmentAreDownloadedWithProgress() throws IOException {
        // The first remote message in bob's session is his video, and thumbVideoSnapshot replies
        // with the path of its thumbnail.
        steps(LOGIN, "im loadFromRemote {\"id\":\"bob\",\"sessionTypeEnum\":\"P2P\"}",
                "im thumbVideoSnapshot {\"message\":\"$loadFromRemote.0\"}");
        File thumb = new File((String) reply("thumbVideoSnapshot"));
        assertEquals(263, thumb.length());
        steps("im registerIncomingMessageObserver {\"register\":true}", "im downloadAttachment {\"message\":\"$loadFromRemote.0\"}");
        String uuid = json("loadFromRemote").getAsJsonArray().get(0).getAsJsonObject().get("uuid").getAsString();
        assertEquals("{progress=100.0, uuid=" + uuid + "}", invoked("onUploadProgressChange").get(1));
        // The downloaded attachment lands in a file folder beside the thumbnail's folder, two
        // levels above the thumbnail.
        assertTrue(new File(thumb.getParentFile().getParentFile(), "file/d47c8a53efbd89ea0f3b76b11dd79c2f").length() == 2012);
        assertAnswered("downloadAttachment");

        // a video with neither thumbnail nor file here, that the server does not hold either
        host.call("flutter_nim_plugin", "thumbVideoSnapshot", Map.of("message", new Gson().toJson(new Message("u9", "{\"url\":\"nos://gone\"}", "video"))));
        host.settle();
        assertEquals("error error_code 获取视频缩略图失败 404", reply("thumbVideoSnapshot"));
    }

    @Test
    public void theOldEmbeddingRegistersTheChannel() throws IOException {
        // true selects the older plugin registration, and a working LOGIN shows the channel is set
        // up there as well.
        host = new Host(true);
        steps(LOGIN);
        assertEquals("alice", json("login").getAsJsonObject().get("account").getAsString());
    }

    @Test
    public void typeEnumTakesP2PByNameOrValueAndAnythingElseAsTeam() {
        FlutterNimPlugin plugin = new FlutterNimPlugin();
        // Only the exact name P2P or the value 0 means P2P; case matters, and null or any other
        // text falls to Team.
        assertEquals(SessionTypeEnum.P2P, plugin.typeEnum("P2P"));
        assertEquals(SessionTypeEnum.P2P, plugin.typeEnum("0"));
        assertEquals(SessionTypeEnum.Team, plugin.typeEnum("Team"));
        assertEquals(SessionTypeEnum.Team, plugin.typeEnum(null));
        assertFalse(plugin.typeEnum("p2p") == SessionTypeEnum.P2P);
    }
}
