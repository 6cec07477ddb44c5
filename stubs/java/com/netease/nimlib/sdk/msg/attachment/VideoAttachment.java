// Stand-in for the IM SDK: a video sent with a message, its length in ms, its size, and its thumbnail.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.NIMClient;

import java.io.File;

public class VideoAttachment extends FileAttachment {
    protected long dur;
    protected int w;
    protected int h;

    public void setDuration(long duration) {
        this.dur = duration;
    }

    public void setWidth(int width) {
        this.w = width;
    }

    public void setHeight(int height) {
        this.h = height;
    }

    /** The local thumbnail, once it is there. */
    public String getThumbPath() {
        String thumb = getThumbPathForSave();
        return new File(thumb).exists() ? thumb : null;
    }

    /** Where the thumbnail is kept, made or downloaded. */
    public String getThumbPathForSave() {
        return NIMClient.storage("thumb", key() + ".jpg");
    }
}
