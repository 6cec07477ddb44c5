// Stand-in for the Matisse media picker: lists the device's images and videos of the chosen types,
// with their size and (videos) length, as a column of check boxes. A tap selects an item only when
// every filter lets it and the selection limits allow it, else the reason shows in a toast; the done
// button returns the chosen files' paths.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    private final List<Item> selected = new ArrayList<>();
    private SelectionCreator spec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionCreator.current;
        if (spec.theme != 0) {
            setTheme(spec.theme);
        }
        if (spec.orientation != -1) {
            setRequestedOrientation(spec.orientation);
        }
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>();
            for (Item item : selected) {
                paths.add(item.path);
            }
            // Only the paths are returned here, while Matisse's result also carries the content
            // URIs of the selection under its own extra.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
            finish();
        });
        column.addView(done);
        for (Item item : query()) {
            CheckBox box = new CheckBox(this);
            box.setText(new File(item.path).getName());
            box.setOnClickListener(v -> box.setChecked(toggle(item)));
            TextView detail = new TextView(this);
            detail.setText(item.size / 1024 + "KB" + (item.isVideo() ? " " + item.duration / 1000 + "s" : ""));
            column.addView(box);
            column.addView(detail);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    /** Whether the item is selected after the tap. */
    private boolean toggle(Item item) {
        if (selected.remove(item)) {
            return false;
        }
        String refusal = null;
        for (Filter filter : spec.filters) {
            IncapableCause cause = filter.filter(this, item);
            if (cause != null) {
                refusal = cause.message;
                break;
            }
        }
        boolean perType = spec.mediaTypeExclusive && (spec.maxImageSelectable > 0 || spec.maxVideoSelectable > 0);
        int limit = perType ? (item.isImage() ? spec.maxImageSelectable : spec.maxVideoSelectable) : spec.maxSelectable;
        int count = 0;
        for (Item other : selected) {
            if (spec.mediaTypeExclusive && other.isImage() != item.isImage() && refusal == null) {
                refusal = "不能同时选择图片和视频";
            }
            count += !perType || other.isImage() == item.isImage() ? 1 : 0;
        }
        if (refusal == null && count >= limit) {
            refusal = "最多只能选择" + limit + "个";
        }
        if (refusal != null) {
            Toast.makeText(this, refusal, Toast.LENGTH_SHORT).show();
            return false;
        }
        selected.add(item);
        return true;
    }

    private List<Item> query() {
        List<Item> items = new ArrayList<>();
        // Images come before videos, each table in the order the provider gives, whereas Matisse
        // shows one grid sorted newest first.
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items);
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, items);
        return items;
    }

    private void query(Uri table, List<Item> items) {
        try (Cursor cursor = getContentResolver().query(table, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                int duration = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
                for (MimeType type : spec.mimeTypes) {
                    if (type.mimeType.equals(mimeType)) {
                        items.add(new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)), mimeType,
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                                duration < 0 ? 0 : cursor.getLong(duration)));
                    }
                }
            }
        }
    }
}
