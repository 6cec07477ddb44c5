/*
 * Single-method callback, onFinish, signalling that UIKit initialisation has completed.
 */
package com.brarerio.nim;

/**
 * UIKit的初始化状态通知
 */
public interface UIKitInitStateListener {
    public void onFinish();
}
