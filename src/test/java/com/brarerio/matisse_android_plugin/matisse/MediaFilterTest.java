/*
 * Calls MediaFilter.filter directly on hand-built Items and compares the refusal message, or null
 * when the item is accepted. The eight constructor arguments are positional. The cases here tie
 * them to: the video's longest duration, its shortest duration and its size; the image size; the
 * largest and the smallest aspect ratio; and the width and the height. A zero argument leaves that
 * rule out.
 */
package com.brarerio.matisse_android_plugin.matisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarerio.TestApp;
import com.brarerio.example.Host;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

/** MediaFilter's rules, in the order it checks them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MediaFilterTest {
    private String cause(MediaFilter filter, Item item) {
        IncapableCause cause = filter.filter(RuntimeEnvironment.getApplication(), item);
        return cause == null ? null : cause.message;
    }

    @Test
    public void imageRules() throws IOException {
        // Gives the item a real image at its path, for the rules that depend on pixel size.
        File red = new Host(false).push(new File("example/media/red.png"), "/sdcard/DCIM/red.png", null);
        // The Item arguments are id, MIME type, path, size in bytes and duration in ms; this image
        // is 3000 bytes.
        Item image = new Item(1, "image/png", red.getPath(), 3000, 0);
        // A size of 0 is refused as invalid even when every limit is zero.
        assertEquals("无效选项，请重新选择", cause(new MediaFilter(0, 0, 0, 0, 0, 0, 0, 0), new Item(1, "image/png", red.getPath(), 0, 0)));
        // A 2 KB limit is 2048 bytes, which is less than 3000, so the image is refused; with 3
        // (3072 bytes) it passes.
        assertEquals("图片大小不能超过2KB", cause(new MediaFilter(0, 0, 0, 2, 0, 0, 0, 0), image));
        assertEquals("图片高度不能大于100像素，请重新处理图片后再上传哦~", cause(new MediaFilter(0, 0, 0, 3, 0, 0, 400, 100), image));
        assertEquals("宽高比不能小于2.5", cause(new MediaFilter(0, 0, 0, 0, 0, 2.5, 0, 0), image));
        assertEquals("宽高比不能大于1.5", cause(new MediaFilter(0, 0, 0, 0, 1.5, 0, 0, 0), image));
        // Both ratio bounds at 2.0 pass, so red.png's aspect ratio is exactly 2.0.
        assertNull(cause(new MediaFilter(0, 0, 0, 3, 2.0, 2.0, 400, 200), image));
    }

    @Test
    public void videoRules() {
        // A 999 ms video is refused as too short when every limit is zero.
        assertEquals("视频时长过短，无法上传", cause(new MediaFilter(0, 0, 0, 0, 0, 0, 0, 0), new Item(2, "video/mp4", "v.mp4", 5000, 999)));
        // 2048 * 1024 bytes is 2 MB, and 90_000 ms is 90 seconds.
        Item video = new Item(2, "video/mp4", "v.mp4", 2048 * 1024, 90_000);
        assertEquals("视频大小不能超过1MB", cause(new MediaFilter(0, 0, 1536, 0, 0, 0, 0, 0), video));
        assertEquals("视频长度不能小于2分钟", cause(new MediaFilter(0, 120, 0, 0, 0, 0, 0, 0), video));
        assertEquals("视频长度不能大于1分钟", cause(new MediaFilter(60, 0, 0, 0, 0, 0, 0, 0), video));
        assertEquals("视频长度不能大于30秒钟", cause(new MediaFilter(30, 0, 2048, 0, 0, 0, 0, 0), video));
        // Limits of exactly 90 seconds, both longest and shortest, accept a 90-second video, so
        // both bounds are inclusive.
        assertNull(cause(new MediaFilter(90, 90, 2048, 1, 0, 0, 0, 0), video));
        assertTrue("the picker applies the limits to still images and videos alike",
                new MediaFilter(0, 0, 0, 0, 0, 0, 0, 0).constraintTypes().containsAll(MimeType.ofAll()));
    }
}
