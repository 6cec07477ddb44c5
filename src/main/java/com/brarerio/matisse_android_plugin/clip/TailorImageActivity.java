/*
 * Lets the user crop an image to a fixed aspect ratio. start packs the input path, output path and
 * ratio into an intent and opens the activity for a result with request code 20. onCreate decodes
 * the image, computes the largest centred rectangle of that ratio in bitmap pixels, and lays a
 * frame view over it on screen. Confirm writes that rectangle as JPEG and returns the same options
 * as the result. Cancel, an unreadable image or a failed write finish without setting a result.
 */
package com.brarerio.matisse_android_plugin.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarerio.matisse_android_plugin.R;
import com.brarerio.matisse_android_plugin.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪：按 scaleX:scaleY 的比例在图片中央取最大的区域，确认后保存为 JPEG
 */
public class TailorImageActivity extends Activity {

    /**
     * options, bitmap and clipRect are all set in onCreate before any button can be pressed;
     * clipRect is in bitmap pixels.
     */
    private ClipOptions options;
    private Bitmap bitmap;
    private Rect clipRect;

    public static void start(Activity activity, String inputPath, String outputPath, int scaleX, int scaleY) {
        Intent intent = new Intent(activity, TailorImageActivity.class);
        new ClipOptions(inputPath, outputPath, scaleX, scaleY).putTo(intent);
        activity.startActivityForResult(intent, 20);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tailor_image);
        options = ClipOptions.createFromBundle(getIntent());
        bitmap = BitmapFactory.decodeFile(options.inputPath);
        if (bitmap == null) {
            LogUtils.e("TailorImageActivity", "图片无法读取:" + options.inputPath);
            finish();
            return;
        }
        // 裁剪框：宽高比为 scaleX:scaleY，尽可能大并居中
        int width = bitmap.getWidth();
        // Integer division floors both sizes. For example, a 1000x800 image at 4:3 gives height
        // min(800, 750) = 750 and width 1000, so the rectangle is (0, 25, 1000, 775). At 1:1 it is
        // 800x800 at left 100, top 0.
        int height = Math.min(bitmap.getHeight(), width * options.scaleY / options.scaleX);
        width = height * options.scaleX / options.scaleY;
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        clipRect = new Rect(left, top, left + width, top + height);

        ImageView image = findViewById(R.id.tailor_image);
        image.setImageBitmap(bitmap);
        View frame = findViewById(R.id.tailor_frame);
        image.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // 图片按 fitCenter 显示，裁剪框按同样的比例放在图片上
            float scale = Math.min((float) (r - l) / bitmap.getWidth(), (float) (b - t) / bitmap.getHeight());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round(clipRect.width() * scale), Math.round(clipRect.height() * scale));
            params.leftMargin = Math.round((r - l - bitmap.getWidth() * scale) / 2 + clipRect.left * scale);
            params.topMargin = Math.round((b - t - bitmap.getHeight() * scale) / 2 + clipRect.top * scale);
            // Posted so the new layout params are applied after the current layout pass rather
            // than during it.
            frame.post(() -> frame.setLayoutParams(params));
        });
        findViewById(R.id.tailor_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.tailor_confirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        File out = new File(options.outputPath);
        out.getParentFile().mkdirs();
        // The crop is taken from the full-size decoded bitmap, not from the scaled view.
        Bitmap clipped = Bitmap.createBitmap(bitmap, clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            LogUtils.e("TailorImageActivity", "保存裁剪图片失败:" + e);
            finish();
            return;
        }
        Intent data = new Intent();
        // The result carries the same options, so getOutputPath gives the caller where the JPEG
        // was written.
        options.putTo(data);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 裁剪参数，随 Intent 传递
     */
    public static class ClipOptions {
        private static final String INPUT_PATH = "inputPath";
        private static final String OUTPUT_PATH = "outputPath";
        private static final String SCALE_X = "scaleX";
        private static final String SCALE_Y = "scaleY";

        private final String inputPath;
        private final String outputPath;
        private final int scaleX;
        private final int scaleY;

        ClipOptions(String inputPath, String outputPath, int scaleX, int scaleY) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        public static ClipOptions createFromBundle(Intent intent) {
            return new ClipOptions(intent.getStringExtra(INPUT_PATH), intent.getStringExtra(OUTPUT_PATH),
                    intent.getIntExtra(SCALE_X, 1), intent.getIntExtra(SCALE_Y, 1));
        }

        void putTo(Intent intent) {
            intent.putExtra(INPUT_PATH, inputPath).putExtra(OUTPUT_PATH, outputPath)
                    .putExtra(SCALE_X, scaleX).putExtra(SCALE_Y, scaleY);
        }

        public String getOutputPath() {
            return outputPath;
        }
    }
}
