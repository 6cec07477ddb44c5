// Stand-in for the IM SDK: the client's login status.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN(1), LOGINING(2), LOGINED(3);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
