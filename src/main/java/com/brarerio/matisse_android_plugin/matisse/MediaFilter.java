/*
 * Rejects picker items that break size, pixel, aspect-ratio or duration limits. It returns an
 * IncapableCause with a user message for the first rule that fails, and null when the item passes.
 * MatissePhotoHelper builds it through Builder, whose unset fields stay 0, and a limit of 0 or
 * below turns its check off. constraintTypes covers every MimeType, so the size-zero and
 * one-second video checks apply whatever limits are set.
 */
package com.brarerio.matisse_android_plugin.matisse;

import android.content.Context;
import android.graphics.Point;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 本类相册参数限制
 */

public class MediaFilter extends Filter {

    /**
     * Units as the checks use them: durations in seconds, memory limits in units of 1024 bytes,
     * ratios as width divided by height, and dimensions in pixels.
     */
    private int mVideoDurationLimit;
    private int mVideoDurationMinLimit;
    private int mVideoMemoryLimit;
    private int mImageMemoryLimit;
    private double mImageRadioMaxLimit;
    private double mImageRadioMinLimit;
    private int mImageWidthMaxLimit;
    private int mImageHeightMaxLimit;

    /**
     * @param mVideoDurationLimit 视频时长上限
     * @param mVideoDurationMinLimit 视频时长下限
     * @param mVideoMemoryLimit 视频文件大小限制
     * @param mImageMemoryLimit 图片文件大小限制
     * @param mImageRadioMaxLimit 宽高比最大值限制
     * @param mImageRadioMinLimit 宽高比最小值限制
     * @param mImageWidthMaxLimit 图片宽度上限
     * @param mImageHeightMaxLimit 图片高度上限
     */
    public MediaFilter(int mVideoDurationLimit, int mVideoDurationMinLimit, int mVideoMemoryLimit,
                       int mImageMemoryLimit, double mImageRadioMaxLimit, double mImageRadioMinLimit,
                       int mImageWidthMaxLimit, int mImageHeightMaxLimit) {
        this.mImageMemoryLimit = mImageMemoryLimit;
        this.mVideoDurationLimit = mVideoDurationLimit;
        this.mVideoDurationMinLimit = mVideoDurationMinLimit;

        this.mVideoMemoryLimit = mVideoMemoryLimit;
        this.mImageRadioMinLimit = mImageRadioMinLimit;
        this.mImageRadioMaxLimit = mImageRadioMaxLimit;
        this.mImageWidthMaxLimit = mImageWidthMaxLimit;
        this.mImageHeightMaxLimit = mImageHeightMaxLimit;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        // Double-brace initialisation creates an anonymous HashSet subclass. Because it holds
        // every MimeType, filter runs for images and videos alike.
        return new HashSet<MimeType>() {{
            addAll(MimeType.ofAll());
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // The bounds are read before any check, so this happens even for videos and for items that
        // are then rejected for size zero.
        Point bitmap = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(),
                item.getContentUri());
        // Checks run in a fixed order and the first failure wins. An oversized image that is also
        // too wide reports only the size.
        if (item.size == 0) {
            return new IncapableCause(1, "无效选项，请重新选择");
        }
        if (item.isImage()) {
            if (mImageMemoryLimit > 0) { //图片大小控制
                // The limit is multiplied by 1024 before the comparison. A limit of 2048 rejects
                // anything above 2,097,152, and getMemoryStr(2048) reports "2MB".
                if (item.size > mImageMemoryLimit * 1024) {
                    return new IncapableCause(1, "图片大小不能超过" +
                            getMemoryStr(mImageMemoryLimit));
                }
            }

            if (mImageWidthMaxLimit > 0) { // 图片尺寸大小限制
                if (bitmap.x > mImageWidthMaxLimit) {
                    return new IncapableCause(1, "图片宽度不能大于"
                            +mImageWidthMaxLimit+"像素，请重新处理图片后再上传哦~");
                }
            }

            if (mImageHeightMaxLimit > 0) {
                if (bitmap.y > mImageHeightMaxLimit) {
                    return new IncapableCause(1, "图片高度不能大于"
                            +mImageHeightMaxLimit+"像素，请重新处理图片后再上传哦~");
                }
            }

            // 图片比例大小控制
            double ratio = bitmap.x * 1.00 / bitmap.y;
            // ratio is width over height in floating point. A 1920x1080 image gives about 1.78, so
            // a max of 1.5 rejects it and a min of 0.5 accepts it.
            if (mImageRadioMinLimit > 0 && ratio < mImageRadioMinLimit) {
                return new IncapableCause(1, "宽高比不能小于"+mImageRadioMinLimit);
            }

            if (mImageRadioMaxLimit > 0 && ratio > mImageRadioMaxLimit) {
                return new IncapableCause(1, "宽高比不能大于"+mImageRadioMaxLimit);
            }
        }
        // item.duration is in milliseconds, so anything under 1000 is refused whatever the
        // configured limits are.
        if (item.isVideo()) {
            // 视频时长小于1s的不能上传
            if (item.duration < 1000) {
                return new IncapableCause(1, "视频时长过短，无法上传");
            }

            if (mVideoMemoryLimit > 0) {
                if (item.size > mVideoMemoryLimit * 1024) {
                    return new IncapableCause(1, "视频大小不能超过" +
                            getMemoryStr(mVideoMemoryLimit));
                }
            }
            // Duration limits are seconds multiplied by 1000. A min of 3 rejects anything under
            // 3000 ms, and the maximum is checked only after the minimum passes.
            if (mVideoDurationMinLimit > 0 && item.duration < mVideoDurationMinLimit * 1000) {
                return new IncapableCause(1, "视频长度不能小于" +
                        getVideoDurationStr(mVideoDurationMinLimit));
            }

            if (mVideoDurationLimit > 0 && item.duration > mVideoDurationLimit * 1000) {
                return new IncapableCause(1, "视频长度不能大于" +
                        getVideoDurationStr(mVideoDurationLimit));
            }
        }
        return null;
    }



    /**
     * Uses integer division, so the figure rounds down: 1500 gives "1MB" and 1048576 gives "1GB".
     */
    String getMemoryStr(int memory){
        if (memory <= 0){
            return "0KB";
        }else if (memory < 1024){
            return memory + "KB";
        }else if (memory < 1024 * 1024){
            return memory /1024 + "MB";
        }else {
            return memory / 1024 / 1024 + "GB";
        }
    }

    /**
     * Truncates to whole minutes or hours: 90 gives 1 with the minute label, and 3600 gives 1 with
     * the hour label.
     */
    String getVideoDurationStr(int duration){
        if (duration <= 0){
            return "0秒";
        }else if (duration < 60){
            return duration + "秒钟";
        }else if (duration < 60 * 60){
            return duration / 60 + "分钟";
        }else{
            return duration / 60 / 60 + "小时";
        }
    }

    /**
     * Each setter returns this for chaining. build passes every field, so any limit never set
     * reaches MediaFilter as 0 and its check is off.
     */
    static class Builder {
        int mVideoDurationLimit, mVideoDurationMinLimit,
                mVideoMemoryLimit, mImageMemoryLimit,
                mImageWidthMaxLimit, mImageHeightMaxLimit;
        double mImageRadioMaxLimit, mImageRadioMinLimit;

        Builder() {
        }

        Builder setVideoDurationLimit(int mVideoDurationLimit) {
            this.mVideoDurationLimit = mVideoDurationLimit;
            return this;
        }

        Builder setVideoDurationMinLimit(int mVideoDurationMinLimit) {
            this.mVideoDurationMinLimit = mVideoDurationMinLimit;
            return this;
        }

        Builder setVideoMemoryLimit(int mVideoMemoryLimit) {
            this.mVideoMemoryLimit = mVideoMemoryLimit;
            return this;
        }

        Builder setImageMemoryLimit(int mImageMemoryLimit) {
            this.mImageMemoryLimit = mImageMemoryLimit;
            return this;
        }

        Builder setImageRadioMaxLimit(double imageRadioMaxLimit) {
            this.mImageRadioMaxLimit = imageRadioMaxLimit;
            return this;
        }

        Builder setImageRadioMinLimit(double mImageRadioMinLimit) {
            this.mImageRadioMinLimit = mImageRadioMinLimit;
            return this;
        }

        Builder setImageWidthMaxLimit(int mImageWidthMaxLimit) {
            this.mImageWidthMaxLimit = mImageWidthMaxLimit;
            return this;
        }

        Builder setImageHeightMaxLimit(int mImageHeightMaxLimit) {
            this.mImageHeightMaxLimit = mImageHeightMaxLimit;
            return this;
        }

        MediaFilter build() {
            return new MediaFilter(mVideoDurationLimit, mVideoDurationMinLimit, mVideoMemoryLimit,
                    mImageMemoryLimit, mImageRadioMaxLimit, mImageRadioMinLimit,
                    mImageWidthMaxLimit, mImageHeightMaxLimit);
        }
    }


}
