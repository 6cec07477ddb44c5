// Stand-in for the IM SDK: builds messages from the logged-in account, with a new uuid and the time now.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.c_2;
import com.netease.nimlib.p.c;
import com.netease.nimlib.s.r;
import com.netease.nimlib.s.t;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.ImServer;

import java.io.File;

public class MessageBuilder {
    private static c create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
        c msg = new c();
        msg.a(r.b());
        msg.b(sessionId);
        msg.a(sessionType);
        msg.setFromAccount(c_2.k());
        msg.setDirect(MsgDirectionEnum.Out);
        msg.setStatus(MsgStatusEnum.sending);
        msg.b(t.a());
        msg.a(type.getValue());
        return msg;
    }

    private static <A extends FileAttachment> IMMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                                               A attachment, File file, String displayName, String md5) {
        attachment.setPath(file.getAbsolutePath());
        attachment.setSize(file.length());
        attachment.setDisplayName(displayName);
        attachment.setMd5(md5);
        String name = file.getName();
        attachment.setExtension(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null);
        c msg = create(sessionId, sessionType, type);
        msg.setAttachment(attachment);
        return msg;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        c msg = create(sessionId, sessionType, MsgTypeEnum.text);
        msg.setContent(text);
        return msg;
    }

    /** Its width and height are read from the file. */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        ImageAttachment attachment = new ImageAttachment();
        attachment.setWidth(Math.max(bounds.outWidth, 0));
        attachment.setHeight(Math.max(bounds.outHeight, 0));
        return create(sessionId, sessionType, MsgTypeEnum.image, attachment, file, displayName, ImServer.md5(file));
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return create(sessionId, sessionType, MsgTypeEnum.file, new FileAttachment(), file, displayName, ImServer.md5(file));
    }

    /** duration in ms */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment attachment = new AudioAttachment();
        attachment.setDuration(duration);
        return create(sessionId, sessionType, MsgTypeEnum.audio, attachment, file, file.getName(), ImServer.md5(file));
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String md5) {
        VideoAttachment attachment = new VideoAttachment();
        attachment.setDuration(duration);
        attachment.setWidth(width);
        attachment.setHeight(height);
        return create(sessionId, sessionType, MsgTypeEnum.video, attachment, file, file.getName(), md5);
    }

    /** A message with no content at that time, for an anchor of a history query. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        c msg = create(sessionId, sessionType, MsgTypeEnum.undef);
        msg.b(time);
        return msg;
    }
}
