/*
 * Bridges a Flutter method channel to a Matisse-based media picker and an image crop screen on
 * Android. Dart calls arrive in onMethodCall, which reads optional picker limits from the
 * arguments, keeps the reply object in a field and asks MatissePhotoHelper to open the picker from
 * the current activity. The answer comes later through onActivityResult, keyed by request codes:
 * 10 returns the picked paths, 30 sends the first picked image to TailorImageActivity, and 20
 * returns that crop's output path. The channel, activity and result listener are set either by the
 * embedding v2 attach callbacks or by the older registrar path.
 */
package com.brarerio.matisse_android_plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.brarerio.matisse_android_plugin.clip.TailorImageActivity;
import com.brarerio.matisse_android_plugin.matisse.MatissePhotoHelper;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.List;

public class MatisseAndroidPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,
        PluginRegistry.ActivityResultListener,
        ActivityAware {

    /**
     * 插件标识
     */
    public static final String PLUGIN_KEY = "com.brarerio.matisse_android_plugin.MatisseAndroidPlugin";

    /**
     * channel name
     */
    public static final String METHOD_CHANNEL = "plugins.flutter.brarerio.com/matisse_plugin";

    /**
     * Crop aspect ratio for the next crop. Each call resets both values, to 1 when the argument is
     * absent. A zero value is still replaced by 1 when the crop screen starts.
     */
    private int clipScaleX;
    private int clipScaleY;
    /**
     * Holds the reply for the latest call until it is answered. Each new call overwrites it, so only
     * the most recent request gets an answer.
     */
    private MethodChannel.Result mResult;
    private MethodChannel channel;

    /**
     * Passed to every MatissePhotoHelper call and to the crop screen. It is null between a detach
     * and the next attach.
     */
    private Activity activity;
    private ActivityPluginBinding activityBinding;

    //region v2版本

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // The channel lives on the engine's Dart executor, so Dart calls reach onMethodCall only
        // after this handler is set.
        channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), METHOD_CHANNEL);
        channel.setMethodCallHandler(this::onMethodCall);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing mResult here means a picker that finishes after detach finds no waiting call,
        // and onActivityResult sends nothing.
        channel.setMethodCallHandler(null);
        mResult = null;
        channel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // A null binding leaves the previous activity and listener as they were.
        if(binding == null){
            return;
        }
        activityBinding = binding;
        activity = activityBinding.getActivity();
        // The listener has to be added again on every attach because onDetachedFromActivity
        // removes it.
        activityBinding.addActivityResultListener(this);
        Log.d("zxx", "获取到activity：" + activity.toString());
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        if(binding == null){
            return;
        }
        activityBinding = binding;
        activity = activityBinding.getActivity();
        activityBinding.addActivityResultListener(this);
        Log.d("zxx", "重配置获取到activity：" + activity.toString());
    }

    @Override
    public void onDetachedFromActivity() {
        // Removing the listener stops a departed activity's results from reaching mResult.
        activityBinding.removeActivityResultListener(this);
        activity = null;
        activityBinding = null;
        Log.d("zxx", "销毁binding");
    }

    /**
     * Releases the old activity as onDetachedFromActivity does;
     * onReattachedToActivityForConfigChanges attaches the new one.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }
    //endregion v2版本

    //region 旧版本接入
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Older embedding entry point. Each registration builds its own instance with its own
        // channel and reply slot.
        MatisseAndroidPlugin plugin = new MatisseAndroidPlugin();
        plugin.registrarActivityResult(registrar);
    }

    private void registrarActivityResult(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        activity = registrar.activity();
        channel.setMethodCallHandler(this::onMethodCall);
        // The registrar path never removes this listener.
        registrar.addActivityResultListener(this::onActivityResult);
    }
    //endregion 旧版本接入


    //region 重写的方法
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        // With no call or no reply object there is nothing to answer, so the call is dropped.
        if (call == null || result == null) {
            return;
        }
        try {
            // Stored before any argument is read. Picker results are answered through this field
            // from onActivityResult, while parse errors are answered directly through result.
            mResult = result;

            // These defaults are passed on unchanged when an argument is absent. imageMemoryLimit
            // and videoDurationLimit default to -1, the other numeric limits to 0, and spanCount
            // to 3.
            int maxImageSize = 0;
            int maxVideoSize = 0;
            int maxSize = 0;
            boolean isCanMixSelect = false;
            int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            int spanCount = 3;
            int imageMemoryLimit = -1;
            int videoMemoryLimit = 0;
            int videoDurationLimit = -1;
            int videoDurationMinLimit = 0;
            double imageRadioMaxLimit = 0;
            double imageRadioMinLimit = 0;
            int imageWidthMaxLimit = 0;
            int imageHeightMaxLimit = 0;

            // The generic argument() result is unboxed into the declared type. A wrongly typed
            // value, such as an int sent for a double limit, throws ClassCastException, which the
            // catch below reports as an error.
            if (call.argument("maxImageSize") != null) {
                maxImageSize = call.argument("maxImageSize");
            }
            // The count is clamped to at least 1, so an absent maxImageSize is read as 0 and
            // becomes 1.
            maxImageSize = formatMaxChooseCount(maxImageSize);

            if (call.argument("maxVideoSize") != null) {
                maxVideoSize = call.argument("maxVideoSize");
            }
            maxVideoSize = formatMaxChooseCount(maxVideoSize);

            if (call.argument("maxSize") != null) {
                maxSize = call.argument("maxSize");
            }
            maxSize = formatMaxChooseCount(maxSize);

            if (call.argument("isCanMixSelect") != null) {
                isCanMixSelect = call.argument("isCanMixSelect");
            }

            // An absent orientation is read as "portrait".
            String screenOrentationStr = "portrait";
            if (call.argument("screenOrientation") != null) {
                screenOrentationStr = call.argument("screenOrientation");
            }
            screenOrientation = formatScreenOrientation(screenOrentationStr);

            if (call.argument("spanCount") != null) {
                spanCount = call.argument("spanCount");
            }

            // The crop scale is stored in fields rather than locals because it is only used later,
            // in onActivityResult, when the picked image goes to the crop screen.
            if (call.argument("scaleX") != null) {
                clipScaleX = call.argument("scaleX");
            } else {clipScaleX = 1;}

            if (call.argument("scaleY") != null) {
                clipScaleY = call.argument("scaleY");
            } else {clipScaleY = 1;}

            if (call.argument("imageMemoryLimit") != null) {
                imageMemoryLimit = call.argument("imageMemoryLimit");
            }

            if (call.argument("videoDurationLimit") != null) {
                videoDurationLimit = call.argument("videoDurationLimit");
            }

            if (call.argument("videoDurationMinLimit") != null) {
                videoDurationMinLimit = call.argument("videoDurationMinLimit");
            }

            if (call.argument("videoMemoryLimit") != null) {
                videoMemoryLimit = call.argument("videoMemoryLimit");
            }

            if (call.argument("imageRadioMaxLimit") != null) {
                imageRadioMaxLimit = call.argument("imageRadioMaxLimit");
            }

            if (call.argument("imageRadioMinLimit") != null) {
                imageRadioMinLimit = call.argument("imageRadioMinLimit");
            }

            if (call.argument("imageWidthMaxLimit") != null) {
                imageWidthMaxLimit = call.argument("imageWidthMaxLimit");
            }

            if (call.argument("imageHeightMaxLimit") != null) {
                imageHeightMaxLimit = call.argument("imageHeightMaxLimit");
            }

            // Known methods do not reply here. They open a screen, and the reply is sent when its
            // result comes back.
            switch (call.method) {
                case "selectAll"://媒体选择
                    MatissePhotoHelper.selectAll(activity, maxImageSize, maxVideoSize, isCanMixSelect, screenOrientation
                            , spanCount, imageMemoryLimit, videoMemoryLimit, videoDurationLimit, videoDurationMinLimit, imageRadioMaxLimit, imageRadioMinLimit
                            , imageWidthMaxLimit, imageHeightMaxLimit);
                    break;
                case "selectPhoto":// 获取图片
                    // selectPhoto and selectVideo use the shared maxSize, not maxImageSize or
                    // maxVideoSize.
                    MatissePhotoHelper.selectPhoto(activity, maxSize, MimeType.ofImage(),
                            screenOrientation, spanCount, imageMemoryLimit, imageRadioMaxLimit, imageRadioMinLimit
                            , imageWidthMaxLimit, imageHeightMaxLimit);
                    break;
                case "selectVideo"://获取视频
                    MatissePhotoHelper.selectVideo(activity, maxSize, MimeType.ofVideo(),
                            screenOrientation, spanCount, videoMemoryLimit, videoDurationLimit, videoDurationMinLimit);
                    break;
                case "selectFromAlbum":// 相册选择
                    MatissePhotoHelper.selectfromalbum(activity, maxSize, screenOrientation, spanCount, imageMemoryLimit, imageRadioMaxLimit, imageRadioMinLimit
                            , imageWidthMaxLimit, imageHeightMaxLimit);
                    break;
                case "clipOneImage":
                    // clipOneImage takes no count argument. Its result returns under request code
                    // 30 and leads on to the crop step.
                    MatissePhotoHelper.clipOnePhoto(activity, MimeType.ofImage(),
                            screenOrientation, spanCount, imageMemoryLimit, imageRadioMaxLimit, imageRadioMinLimit
                            , imageWidthMaxLimit, imageHeightMaxLimit);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {
            Log.d("zxx", "媒体选择异常:" + e.toString());
            e.printStackTrace();
            // Any exception, including one thrown while launching the picker, answers Dart with an
            // error.
            result.error("error", e.getMessage(), e.toString());
        }
    }

    /**
     * @param screenOrentationStr flutter端传入的屏幕方向
     */
    private int formatScreenOrientation(String screenOrentationStr) {

        // Empty or unrecognised strings fall back to portrait.
        int result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // An empty string keeps the portrait default.
        if (TextUtils.isEmpty(screenOrentationStr)) {
            return result;
        }

        // Matching is exact and case-sensitive. "sensor" maps to SCREEN_ORIENTATION_SENSOR, but
        // "Landscape" matches nothing and stays portrait.
        if (TextUtils.equals(screenOrentationStr, "landscape")) {
            result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (TextUtils.equals(screenOrentationStr, "portrait")) {
            result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (TextUtils.equals(screenOrentationStr, "sensor")) {
            result = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }

        return result;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 carries a finished picker selection.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data == null || mResult == null) {
                // With no intent or no waiting call, nothing is sent and false is returned.
                return false;
            }
            //返回选择图片的地址
            List<String> selected = Matisse.obtainPathResult(data);
            if (selected == null || selected.isEmpty()) {
                return false;
            }

            // The loop only logs. Reassigning s does not change the list that is sent to Dart.
            for (String s : selected) {
                if (TextUtils.isEmpty(s)) {
                    s = "";
                }
                Log.d("zxx", s);
            }

            // mResult is cleared after replying, so a later result cannot answer the same call
            // twice.
            mResult.success(selected);
            mResult = null;
        }

        // Request code 30 does not reply. mResult stays set so the crop result under code 20 can
        // answer the same call.
        if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
            if (data == null || mResult == null) {
                return false;
            }
            List<String> selected = Matisse.obtainPathResult(data);
            if (selected == null || selected.isEmpty()) {
                return false;
            }
            String img = selected.get(0);
            // The first picked path is cropped to external storage under matisse_plugin/img_cut,
            // in a file named after the current time in milliseconds, for example
            // 1700000000000.jpg. A zero scale is passed as 1.
            TailorImageActivity.start(activity, img, new File(Environment.getExternalStorageDirectory() + "/matisse_plugin/img_cut", System.currentTimeMillis() + ".jpg").getPath(), clipScaleX == 0 ? 1 : clipScaleX, clipScaleY == 0 ? 1 : clipScaleY);
        }

        // Request code 20 carries the crop screen's result. The output path is read back from the
        // intent's options rather than from the path built at launch.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            if (data == null || mResult == null) {
                return false;
            }
            TailorImageActivity.ClipOptions clipOptions = TailorImageActivity.ClipOptions.createFromBundle(data);
            String outPutPath = clipOptions.getOutputPath();
            mResult.success(outPutPath);
            mResult = null;
            Log.d("zxx", "裁剪后的图片:" + outPutPath);
        }
        // A cancelled picker or crop screen answers Dart with null.
        if ((requestCode == 10 || requestCode == 30 || requestCode == 20) && resultCode != Activity.RESULT_OK && mResult != null) {
            mResult.success(null);
            mResult = null;
        }
        // Returning false reports the result as not handled, so other registered listeners also
        // receive it.
        return false;
    }

    /**
     * Counts below 1 become 1, so -3 and 0 both give 1, and 5 stays 5.
     */
    private int formatMaxChooseCount(int maxCount) {

        if (maxCount < 1) {
            maxCount = 1;
        }

        return maxCount;
    }
    //endregion 重写的方法


}
