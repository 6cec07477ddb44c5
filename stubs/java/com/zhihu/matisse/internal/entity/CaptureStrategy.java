// Stand-in for the Matisse media picker: where a captured photo would go (the camera is not rebuilt).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
