/*
 * File helpers for attachments: an existence check, and saving a Bitmap as a JPEG at quality 80.
 */
package com.brarerio.nim.util.file;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brarerio.matisse_android_plugin.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AttachmentStore {
    public static boolean isFileExist(String path) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 以 JPEG 保存，目录不存在时创建；recycle 为 true 时保存后回收 bitmap
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            LogUtils.e("AttachmentStore", "保存图片失败:" + e);
            return false;
        } finally {
            // Recycling sits in finally so the bitmap is freed even when opening or writing the
            // file fails; by then the stream is already closed.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
