/*
 * Drives the picker plugin end to end through the example Host. start pushes sample images and
 * videos into the DCIM folder. Each test then feeds Host.run text commands: picker calls with JSON
 * arguments, taps on items or on labelled buttons, back, and deny. It then reads either the reply
 * Host records under the method name or Host's log lines. Refusals are checked through the text of
 * the latest Robolectric toast. start must run first in every test, because the other helpers use
 * the host it creates; its flag chooses the old or the new plugin embedding.
 */
package com.brarerio.matisse_android_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarerio.TestApp;
import com.brarerio.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Each picker job through the channel, as the example host joins the plugin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MatisseAndroidPluginTest {
    private Host host;

    /**
     * A fresh Host per test keeps replies, logs and pushed files from carrying over between tests.
     */
    private void start(boolean oldEmbedding) throws IOException {
        host = new Host(oldEmbedding);
        for (String name : new String[]{"red.png", "green.png", "noise.png", "wide.png"}) {
            // Images are pushed with no metadata.
            host.push(new File("example/media/" + name), "/sdcard/DCIM/" + name, null);
        }
        // Videos go through the text push command so that duration and frame size can be attached:
        // clip.mp4 lasts 5000 ms and short.mp4 lasts 600 ms.
        host.run("push example/media/clip.mp4 /sdcard/DCIM/clip.mp4 {\"duration\":5000,\"width\":320,\"height\":240}");
        host.run("push example/media/short.mp4 /sdcard/DCIM/short.mp4 {\"duration\":600,\"width\":320,\"height\":240}");
    }

    private void steps(String... lines) throws IOException {
        for (String line : lines) {
            host.run(line);
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> names(String method) {
        List<String> names = new ArrayList<>();
        // The reply is taken to be a list of paths, so a null or non-list reply throws here; only
        // file names are kept, so assertions don't depend on where the files were stored.
        for (String path : (List<String>) host.replies.get(method)) {
            names.add(new File(path).getName());
        }
        return names;
    }

    @Test
    public void selectPhotoReturnsTheTappedImagesAndRefusesTooLargeOnes() throws IOException {
        start(false);
        // imageMemoryLimit 10 appears as 10KB in the toast, and noise.png is over that, so it is
        // refused and not selected.
        steps("picker selectPhoto {\"maxSize\":2,\"imageMemoryLimit\":10}", "tap noise.png");
        assertEquals("图片大小不能超过10KB", ShadowToast.getTextOfLatestToast());
        steps("tap red.png", "tap green.png", "tap 完成");
        // The returned order follows the order of the taps.
        assertEquals(List.of("red.png", "green.png"), names("selectPhoto"));
        steps("picker selectPhoto {\"maxSize\":1}", "back");
        assertNull("a cancelled picker answers null", host.replies.get("selectPhoto"));
    }

    @Test
    public void selectFromAlbumRefusesAnImageOverTheWidthLimitAndKeepsToMaxSize() throws IOException {
        start(false);
        // wide.png is wider than the 1000-pixel limit, so the tap is refused.
        steps("picker selectFromAlbum {\"maxSize\":1,\"imageWidthMaxLimit\":1000}", "tap wide.png");
        assertEquals("图片宽度不能大于1000像素，请重新处理图片后再上传哦~", ShadowToast.getTextOfLatestToast());
        // With maxSize 1, green.png fills the selection, and the later tap on red.png is refused
        // with the maximum-count toast.
        steps("tap green.png", "tap red.png");
        assertEquals("最多只能选择1个", ShadowToast.getTextOfLatestToast());
        steps("tap 完成");
        assertEquals(List.of("green.png"), names("selectFromAlbum"));
    }

    @Test
    public void selectVideoRefusesAVideoUnderOneSecond() throws IOException {
        start(false);
        // short.mp4 lasts 600 ms. The toast is the under-one-second refusal, which MediaFilterTest
        // shows firing even with every limit at zero, rather than the message tied to
        // videoDurationMinLimit.
        steps("picker selectVideo {\"maxSize\":1,\"videoDurationLimit\":10,\"videoDurationMinLimit\":2}", "tap short.mp4");
        assertEquals("视频时长过短，无法上传", ShadowToast.getTextOfLatestToast());
        steps("tap clip.mp4", "tap 完成");
        assertEquals(List.of("clip.mp4"), names("selectVideo"));
    }

    @Test
    public void selectAllMixesUpToTheSmallerLimitOrTakesOneTypeAtATime() throws IOException {
        start(false);
        // Mixed selection is capped at the smaller limit, min(3, 2) = 2, so the third tap, on
        // green.png, is not taken.
        steps("picker selectAll {\"maxImageSize\":3,\"maxVideoSize\":2,\"isCanMixSelect\":true}",
                "tap red.png", "tap clip.mp4", "tap green.png", "tap 完成");
        assertEquals(List.of("red.png", "clip.mp4"), names("selectAll"));
        // Without mixing, the video tap after an image is refused. The cap is then maxImageSize 2,
        // so green.png is accepted and wide.png is refused.
        steps("picker selectAll {\"maxImageSize\":2,\"maxVideoSize\":1,\"isCanMixSelect\":false}",
                "tap red.png", "tap clip.mp4");
        assertEquals("不能同时选择图片和视频", ShadowToast.getTextOfLatestToast());
        steps("tap green.png", "tap wide.png");
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        steps("tap 完成");
        assertEquals(List.of("red.png", "green.png"), names("selectAll"));
    }

    @Test
    public void clipOneImageRepliesWithTheCroppedJpeg() throws IOException {
        start(false);
        // 确定 confirms the crop screen that follows the picker. The 1:1 crop of red.png is expected
        // as a 200 by 200 JPEG under matisse_plugin/img_cut.
        steps("picker clipOneImage {\"scaleX\":1,\"scaleY\":1}", "tap red.png", "tap 完成", "tap 确定");
        String path = (String) host.replies.get("clipOneImage");
        assertTrue(path, path.contains("/matisse_plugin/img_cut/") && path.endsWith(".jpg"));
        Bitmap clipped = BitmapFactory.decodeFile(path);
        assertEquals(200, clipped.getWidth());
        assertEquals(200, clipped.getHeight());
        // The first back cancels the picker itself; the second cancels the crop screen after a
        // selection. The log lines are counted because replies keeps only the latest answer per
        // method.
        steps("picker clipOneImage {}", "back", "picker clipOneImage {}", "tap red.png", "tap 完成", "back");
        assertEquals("a cancelled picker, then a cancelled crop screen, each answer null", 2,
                host.lines.stream().filter("<- clipOneImage success: null"::equals).count());
    }

    @Test
    public void anUnknownMethodIsNotImplemented() throws IOException {
        start(false);
        steps("picker scanQrCode {}");
        // A method the plugin does not handle is answered with the notImplemented marker, not an
        // error.
        assertEquals("notImplemented", host.replies.get("scanQrCode"));
    }

    @Test
    public void aRefusedPermissionOpensNoPickerButTheSettingsPage() throws IOException {
        start(false);
        // The refused permission must come before the picker call. The host logs each started
        // activity, so the settings page for this package shows up there and MatisseActivity must
        // not.
        steps("deny", "picker selectPhoto {\"maxSize\":1}");
        assertTrue(host.lines.contains("activity android.settings.APPLICATION_DETAILS_SETTINGS package:com.brarerio.matisse_android_plugin"));
        assertFalse(host.lines.contains("activity MatisseActivity"));
    }

    @Test
    public void theOldEmbeddingRegistersThePicker() throws IOException {
        // start(true) registers the plugin the old way, and the same selection still works.
        start(true);
        steps("picker selectPhoto {\"maxSize\":1}", "tap red.png", "tap 完成");
        assertEquals(List.of("red.png"), names("selectPhoto"));
    }
}
