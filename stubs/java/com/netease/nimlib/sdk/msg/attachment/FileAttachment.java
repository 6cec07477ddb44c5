// Stand-in for the IM SDK: a file sent with a message. Its fields are the keys of its JSON form.
package com.netease.nimlib.sdk.msg.attachment;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String ext;
    protected String name;
    protected String sen;
    protected boolean forceUpload;

    /** The local file, once it is there. */
    public String getPath() {
        return !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Where a download of the file goes: its path, else a place under the storage root. */
    public String getPathForSave() {
        return !TextUtils.isEmpty(path) ? path : NIMClient.storage("file", key());
    }

    /** Names the file's local copies: by its md5, else by its url or path. */
    protected String key() {
        return !TextUtils.isEmpty(md5) ? md5 : Integer.toHexString(String.valueOf(url != null ? url : path).hashCode());
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtension(String extension) {
        this.ext = extension;
    }

    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public void setNosTokenSceneKey(String sceneKey) {
        this.sen = sceneKey;
    }

    @Override
    public String toJson(boolean send) {
        return new Gson().toJson(this);
    }
}
