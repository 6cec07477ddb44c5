// Stand-in for the IM SDK: a voice recording sent with a message; its length in ms.
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment extends FileAttachment {
    protected long dur;

    public void setDuration(long duration) {
        this.dur = duration;
    }
}
