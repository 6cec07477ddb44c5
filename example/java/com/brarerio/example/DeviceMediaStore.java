/*
 * Serves the media files pushed by the example host to anything querying the "media" authority, as
 * the device's media store would. Host.push calls add for each file, which keeps one row per
 * supported image or video in the shared static list. query returns the rows of one kind as a
 * cursor, and openFile opens a row's file by its id. onCreate empties the list, so each host
 * starts with no media. Inserts, updates and deletes change nothing, and getType gives no type.
 */
package com.brarerio.example;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store, as the example host plays it: the images and videos pushed to the device. */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Each row is id, absolute path, MIME type, size in bytes and duration in ms, the same order
     * as the cursor columns in query. Ids are 1-based in insertion order, so the third file added
     * gets id 3.
     */
    static final List<Object[]> media = new ArrayList<>();

    static void add(File file, long durationMs) {
        String name = file.getName().toLowerCase();
        // A name with no dot gives lastIndexOf -1, so the whole name is taken as the extension.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        // The extension is lower-cased first, so "Clip.MP4" maps to video/mp4, and both "a.jpg"
        // and "a.jpeg" match "jp". Any other extension gives null, and the file is not listed.
        String mimeType = ext.equals("mp4") ? "video/mp4" : ext.equals("png") ? "image/png"
                : ext.equals("gif") ? "image/gif" : ext.startsWith("jp") ? "image/jpeg" : null;
        if (mimeType != null) {
            media.add(new Object[]{media.size() + 1L, file.getAbsolutePath(), mimeType, file.length(), durationMs});
        }
    }

    @Override
    public boolean onCreate() {
        media.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only a path segment exactly "video" selects videos. Every other URI lists images, and
        // rows are returned in insertion order.
        String kind = uri.getPathSegments().contains("video") ? "video/" : "image/";
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION});
        for (Object[] row : media) {
            if (((String) row[2]).startsWith(kind)) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (Object[] row : media) {
            if ((long) row[0] == ContentUris.parseId(uri)) {
                // The file is always opened read-only, whatever mode was asked.
                return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
