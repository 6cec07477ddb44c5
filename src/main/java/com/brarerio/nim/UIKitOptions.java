package com.brarerio.nim;

/**
 * UIKit 配置
 */
public class UIKitOptions {
    /**
     * UIKit 缓存目录
     */
    public String appCacheDir;
}
