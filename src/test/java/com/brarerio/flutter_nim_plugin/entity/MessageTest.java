/*
 * Checks that Message.toIMMessage turns the plugin's message entity into an IMMessage, keeping
 * session, direction, time and sender, and rebuilding the attachment from a JSON string whose
 * expected shape depends on the type name. The toIMMessage helper fixes every field except the
 * type and the attachment string. Attachments are read back through their toJson output, parsed
 * with Gson. A Message with no sender takes the account held statically by c_2, so the test sets
 * that account and then clears it.
 */
package com.brarerio.flutter_nim_plugin.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.c_2;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;

/** Message.toIMMessage rebuilds each kind of attachment from its JSON. */
public class MessageTest {
    private static IMMessage toIMMessage(String type, String attachment) {
        // The first argument, u1, reappears below as the video attachment's ext field; the session
        // id and the sender are both bob.
        return Message.toIMMessage(new Message("u1", "bob", 123L, attachment, "hi", "In", "success", "bob", "P2P", type));
    }

    private static JsonObject attachment(IMMessage msg) {
        // Parses the attachment's own JSON so that fields can be checked by key; a message without
        // an attachment makes getAttachment() null here and the call throws.
        return JsonParser.parseString(msg.getAttachment().toJson(false)).getAsJsonObject();
    }

    @Test
    public void theMessageFieldsAreKept() {
        IMMessage msg = toIMMessage("text", null);
        assertEquals("bob", msg.getSessionId());
        assertEquals(SessionTypeEnum.P2P, msg.getSessionType());
        assertEquals(MsgDirectionEnum.In, msg.getDirect());
        assertEquals(123L, msg.getTime());
        assertEquals("bob", msg.getFromAccount());
        assertNull(msg.getAttachment());
        // c_2 keeps the account in a static field, so it is put back to null afterwards; otherwise
        // alice would leak into later tests in the same JVM.
        c_2.a("alice");
        assertEquals("a message with no sender is from the current account", "alice", Message.toIMMessage(new Message("u2", null, "text")).getFromAccount());
        c_2.a(null);
    }

    @Test
    public void videoAudioAndImageAreRebuiltFieldByField() {
        String json = "{\"path\":\"/v.mp4\",\"size\":9,\"dur\":3000,\"w\":320,\"h\":240,\"md5\":\"ab\",\"url\":\"nos://v\"}";
        JsonObject video = attachment(toIMMessage("video", json));
        assertEquals(3000, video.get("dur").getAsInt());
        assertEquals(240, video.get("h").getAsInt());
        assertEquals("nos://v", video.get("url").getAsString());
        // The input JSON has no name key, and the rebuilt video attachment does not add one.
        assertFalse(video.has("name"));
        assertEquals("u1", video.get("ext").getAsString());
        // This compiles only because Message is itself an IMMessage, and its attachment reads the
        // same as the converted one.
        assertEquals("a Message read as an IMMessage", 3000, attachment(new Message("u1", "bob", 123L, json, "hi", "In", "success", "bob", "P2P", "video")).get("dur").getAsInt());
        // A nonzero duration of 350 ms comes back as 1000, while 0 stays 0.
        assertEquals(1000, attachment(toIMMessage("audio", "{\"dur\":350}")).get("dur").getAsInt());
        assertEquals(0, attachment(toIMMessage("audio", "{\"dur\":0}")).get("dur").getAsInt());
        JsonObject image = attachment(toIMMessage("image", "{\"path\":\"/i.png\",\"w\":4,\"h\":2}"));
        assertEquals(4, image.get("w").getAsInt());
        // The image JSON has no sen key, yet the rebuilt attachment carries nim_default_im.
        assertEquals("nim_default_im", image.get("sen").getAsString());
    }

    @Test
    public void notificationAndOtherTypesAreParsedWhole() {
        // The notification type is given by its enum constant's name, and the targets are given as
        // a JSON array.
        NotificationAttachment notice = (NotificationAttachment) toIMMessage("notification", "{\"type\":\"LeaveTeam\",\"targets\":[\"bob\"]}").getAttachment();
        assertEquals(NotificationType.LeaveTeam, notice.getType());
        assertEquals("bob", notice.getTargets().get(0));
        FileAttachment file = (FileAttachment) toIMMessage("file", "{\"name\":\"a.txt\",\"url\":\"nos://a\"}").getAttachment();
        assertEquals("a.txt", file.getDisplayName());
        // Malformed attachment JSON leaves the message without an attachment rather than throwing.
        assertNull(toIMMessage("image", "{not json").getAttachment());
    }
}
