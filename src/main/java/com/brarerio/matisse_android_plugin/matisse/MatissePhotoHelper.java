/*
 * Launches the Matisse media picker on an Activity once the storage and camera permissions have
 * been requested at runtime. It offers five preset pickers: images, videos, an image-only album,
 * mixed images and videos, and a single image. Each public method follows the same path.
 * AndPermission requests PERMISSIONS. A denial is logged, and if a permission is permanently
 * denied the activity is passed to MatisseUtil.getAppDetailSettingIntent. A grant builds a Matisse
 * request with a MediaFilter holding the caller's limits and starts it. Results reach the
 * activity's onActivityResult under request code 10, or 30 for clipOnePhoto, so the caller tells
 * the pickers apart by that code. The only shared state is the PERMISSIONS array.
 */
package com.brarerio.matisse_android_plugin.matisse;

import android.app.Activity;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.brarerio.matisse_android_plugin.R;
import com.brarerio.matisse_android_plugin.util.LogUtils;

import java.util.List;
import java.util.Set;

/**
 * 拍照方法
 */

public class MatissePhotoHelper {
    public static final String NO_PERMISSION_HINT = "请先开启拍照及读写权限哦～";

    /**
     * Every picker below both requests this array and checks it for permanent denial, so a
     * permission added here is asked for by all of them. The field is public and not final, so
     * other code can replace the array before a call.
     */
    public static String[] PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    /**
     * Opens a grid of mimeTypeSet items with a camera tile and allows up to maxsize picks. Image
     * limits go into MediaFilter, where 0 turns a check off. Video limits stay 0, so videos meet
     * only the filter's fixed size-zero and one-second rules. The method returns at once, and the
     * choice arrives later under request code 10.
     */
    public static void selectPhoto(Activity activity, int maxsize, Set<MimeType> mimeTypeSet,
                                   int screenOrientation, int spanCount /* 每行展示个数 */,
                                   int imageMemoryLimit,
                                   double imageRadioMaxLimit /* 图片宽高比最大值 */,
                                   double imageRadioMinLimit /* 图片宽高比最小值 */,
                                   int imageWidthMaxLimit /* 图片宽度 最大值 限制 */,
                                   int imageHeightMaxLimit /* 图片高度 最大值 限制 */) {
        // start() triggers the runtime request; one of the two callbacks below then runs with the
        // affected permissions.
        AndPermission.with(activity)
                .runtime()
                .permission(PERMISSIONS)
                .onDenied(new Action<List<String>>() {
                    // Runs when a permission is refused. Only a refusal the user marked
                    // never-ask-again reaches the settings helper. A plain refusal just logs, and
                    // the next call asks again.
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "拒绝");

                        if (AndPermission.hasAlwaysDeniedPermission(activity, PERMISSIONS)) {
                            MatisseUtil.getAppDetailSettingIntent(activity);
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    // Runs once the permissions are granted, and builds the picker on the same
                    // activity that made the request.
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "允许");
                        // choose(..., false) lets images and videos from mimeTypeSet be picked
                        // together. countable numbers the checks only when more than one pick is
                        // allowed: maxsize 9 shows 1 to 9, while maxsize 1 shows a plain check.
                        // The capture authority is the package name plus ".fileProvider", so the
                        // app must declare a FileProvider with exactly that authority for camera
                        // shots to be stored. thumbnailScale 0.85f draws grid thumbnails at 85% of
                        // a cell.
                        Matisse.from(activity)
                                .choose(mimeTypeSet,
                                        false)
                                .countable(maxsize > 1)
                                .capture(true)
                                .captureStrategy(new CaptureStrategy(true,
                                        activity.getPackageName() + ".fileProvider"))
                                .maxSelectable(maxsize)
                                .addFilter(new MediaFilter
                                        .Builder()
                                        .setImageMemoryLimit(imageMemoryLimit)
                                        .setImageHeightMaxLimit(imageHeightMaxLimit)
                                        .setImageRadioMaxLimit(imageRadioMaxLimit)
                                        .setImageRadioMinLimit(imageRadioMinLimit)
                                        .setImageWidthMaxLimit(imageWidthMaxLimit)
                                        .build())
                                .showSingleMediaType(true)
                                .spanCount(spanCount)
                                .restrictOrientation(screenOrientation)
                                .thumbnailScale(0.85f)
                                .imageEngine(new GlideEngine())
                                .forResult(10);
                    }
                })
                .start();
    }

    /**
     * Video picker over mimeTypeSet. Only the three video limits reach MediaFilter, so every image
     * check there stays off. Durations are given in seconds and the size limit in units of 1024
     * bytes. The result returns under request code 10, the same code as selectPhoto.
     */
    public static void selectVideo(Activity activity, int maxsize, Set<MimeType> mimeTypeSet,
                                   int screenOrientation, int spanCount, int videoMemoryLimit,
                                   int videoDurationLimit /* 视频时长最大值限制 */, int videoDurationMinLimit) {
        AndPermission.with(activity)
                .runtime()
                .permission(PERMISSIONS)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "拒绝");
                        if (AndPermission.hasAlwaysDeniedPermission(activity, PERMISSIONS)) {
                            MatisseUtil.getAppDetailSettingIntent(activity);
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "允许");
                        // Unlike selectPhoto, no capture tile or capture strategy is configured,
                        // so the grid lists only existing media from mimeTypeSet.
                        Matisse.from(activity)
                                .choose(mimeTypeSet,
                                        false)
                                .countable(maxsize > 1)
                                .addFilter(new MediaFilter
                                        .Builder()
                                        .setVideoDurationLimit(videoDurationLimit)
                                        .setVideoDurationMinLimit(videoDurationMinLimit)
                                        .setVideoMemoryLimit(videoMemoryLimit)
                                        .build())
                                .showSingleMediaType(true)
                                .spanCount(spanCount)
                                .restrictOrientation(screenOrientation)
                                .maxSelectable(maxsize)
                                .forResult(10);
                    }
                })
                .start();
    }

    /**
     * 相册
     */
    public static void selectfromalbum(Activity activity, int maxsize, int screenOrientation,
                                       int spanCount, int imageMemoryLimit, double imageRadioMaxLimit,
                                       double imageRadioMinLimit, int imageWidthMaxLimit,
                                       int imageHeightMaxLimit) {
        // The type set is fixed to MimeType.ofImage() and the Matisse_Zhihu theme is applied;
        // there is no camera tile. The image limits behave as in selectPhoto, and the result
        // returns under request code 10.
        AndPermission.with(activity)
                .runtime()
                .permission(PERMISSIONS)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "拒绝");
                        if (AndPermission.hasAlwaysDeniedPermission(activity, PERMISSIONS)) {
                            MatisseUtil.getAppDetailSettingIntent(activity);
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "允许");
                        // R.style.Matisse_Zhihu comes from this module's resources, so renaming
                        // that style breaks compilation here.
                        Matisse.from(activity)
                                .choose(MimeType.ofImage())
                                .theme(R.style.Matisse_Zhihu)
                                .countable(maxsize > 1)
                                .addFilter(new MediaFilter
                                        .Builder()
                                        .setImageMemoryLimit(imageMemoryLimit)
                                        .setImageHeightMaxLimit(imageHeightMaxLimit)
                                        .setImageRadioMaxLimit(imageRadioMaxLimit)
                                        .setImageRadioMinLimit(imageRadioMinLimit)
                                        .setImageWidthMaxLimit(imageWidthMaxLimit)
                                        .build())
                                .showSingleMediaType(true)
                                .maxSelectable(maxsize)
                                .spanCount(spanCount)
                                .restrictOrientation(screenOrientation)
                                .imageEngine(new GlideEngine())
                                .forResult(10);
                    }
                })
                .start();
    }

    /**
     * 同时选取图片和视频
     */
    public static void selectAll(Activity activity, int maxImageSize, int maxVideoSize,
                                 boolean isCanMixSelect, int screenOrientation,
                                 int spanCount, int imageMemoryLimit, int videoMemoryLimit,
                                 int videoDurationLimit /* 视频时长的上限 */, int videoDurationMinLimit,
                                 double imageRadioMaxLimit /* 图片宽高比最大值 */,
                                 double imageRadioMinLimit /* 图片宽高比最小值 */,
                                 int imageWidthMaxLimit /* 图片宽的上限 */,
                                 int imageHeightMaxLimit /* 图片高的上限 */) {
        // Offers every Matisse type with a camera tile, puts both image and video limits in one
        // MediaFilter, and uses request code 10. isCanMixSelect chooses between one shared cap and
        // a separate cap for each type.
        AndPermission.with(activity)
                .runtime()
                .permission(PERMISSIONS)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "拒绝");
                        if (AndPermission.hasAlwaysDeniedPermission(activity, PERMISSIONS)) {
                            MatisseUtil.getAppDetailSettingIntent(activity);
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "允许");
                        // choose(ofAll, false) lets images and videos share one selection, so a
                        // single cap is needed and the smaller of the two sizes is used. For
                        // example, maxImageSize 9 and maxVideoSize 1 allow one item in total, of
                        // either type. Numbering stays on even when the cap is 1.
                        if (isCanMixSelect) {
                            Matisse.from(activity)
                                    .choose(MimeType.ofAll(),
                                            false)
                                    .countable(true)
                                    .capture(true)
                                    .captureStrategy(new CaptureStrategy(true,
                                            activity.getPackageName() + ".fileProvider"))
                                    .maxSelectable(
                                            maxImageSize > maxVideoSize ?
                                                    maxVideoSize :
                                                    maxImageSize)
                                    .addFilter(new MediaFilter
                                            .Builder()
                                            .setImageMemoryLimit(imageMemoryLimit)
                                            .setImageHeightMaxLimit(imageHeightMaxLimit)
                                            .setImageRadioMaxLimit(imageRadioMaxLimit)
                                            .setImageRadioMinLimit(imageRadioMinLimit)
                                            .setImageWidthMaxLimit(imageWidthMaxLimit)
                                            .setVideoDurationLimit(videoDurationLimit)
                                            .setVideoDurationMinLimit(videoDurationMinLimit)
                                            .setVideoMemoryLimit(videoMemoryLimit)
                                            .build())
                                    .spanCount(spanCount)
                                    .restrictOrientation(screenOrientation)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(10);
                        } else {
                            // choose(ofAll, true) allows only one media type per selection, so
                            // maxSelectablePerMediaType can give each type its own cap. For
                            // example, 9 and 1 allow up to nine images or one video, never a mix.
                            Matisse.from(activity)
                                    .choose(MimeType.ofAll(),
                                            true)
                                    .countable(true)
                                    .capture(true)
                                    .captureStrategy(new CaptureStrategy(true,
                                            activity.getPackageName() + ".fileProvider"))
                                    .maxSelectablePerMediaType(maxImageSize, maxVideoSize)
                                    .addFilter(new MediaFilter
                                            .Builder()
                                            .setImageMemoryLimit(imageMemoryLimit)
                                            .setImageHeightMaxLimit(imageHeightMaxLimit)
                                            .setImageRadioMaxLimit(imageRadioMaxLimit)
                                            .setImageRadioMinLimit(imageRadioMinLimit)
                                            .setImageWidthMaxLimit(imageWidthMaxLimit)
                                            .setVideoDurationLimit(videoDurationLimit)
                                            .setVideoDurationMinLimit(videoDurationMinLimit)
                                            .setVideoMemoryLimit(videoMemoryLimit)
                                            .build())
                                    .spanCount(spanCount)
                                    .restrictOrientation(screenOrientation)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(10);
                        }
                    }
                })
                .start();
    }

    /**
     * 裁剪单独图片
     */
    public static void clipOnePhoto(Activity activity, Set<MimeType> mimeTypeSet, int screenOrientation,
                                    int spanCount /* 每行展示个数 */,
                                    int imageMemoryLimit,
                                    double imageRadioMaxLimit,
                                    double imageRadioMinLimit, int imageWidthMaxLimit,
                                    int imageHeightMaxLimit) {
        // Single-item pick with no numbering and a camera tile, returned under request code 30 so
        // the caller's onActivityResult can route it apart from the code-10 pickers. Nothing in
        // this method crops; a later step keyed on code 30 must do any such work.
        AndPermission.with(activity)
                .runtime()
                .permission(PERMISSIONS)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "拒绝");
                        if (AndPermission.hasAlwaysDeniedPermission(activity, PERMISSIONS)) {
                            MatisseUtil.getAppDetailSettingIntent(activity);
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogUtils.i("权限判断", "允许");
                        // countable(false) with maxSelectable(1) gives a plain single-choice
                        // check. mimeTypeSet still comes from the caller, and no video limits are
                        // set, so any video it admits meets only the filter's fixed video rules.
                        Matisse.from(activity)
                                .choose(mimeTypeSet,
                                        false)
                                .countable(false)
                                .capture(true)
                                .captureStrategy(new CaptureStrategy(true,
                                        activity.getPackageName() + ".fileProvider"))
                                .maxSelectable(1)
                                .addFilter(new MediaFilter
                                        .Builder()
                                        .setImageMemoryLimit(imageMemoryLimit)
                                        .setImageHeightMaxLimit(imageHeightMaxLimit)
                                        .setImageRadioMaxLimit(imageRadioMaxLimit)
                                        .setImageRadioMinLimit(imageRadioMinLimit)
                                        .setImageWidthMaxLimit(imageWidthMaxLimit)
                                        .build())
                                .showSingleMediaType(true)
                                .spanCount(spanCount)
                                .restrictOrientation(screenOrientation)
                                .thumbnailScale(0.85f)
                                .imageEngine(new GlideEngine())
                                .forResult(30);
                    }
                })
                .start();
    }

}
