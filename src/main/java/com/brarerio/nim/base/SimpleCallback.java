/*
 * One callback shape for each asynchronous result: a success flag, the value and the raw server
 * code.
 */
package com.brarerio.nim.base;

/**
 * 异步结果回调
 */
public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
