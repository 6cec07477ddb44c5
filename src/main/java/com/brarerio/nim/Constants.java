/*
 * Maps a login status value to display text by comparing it with three StatusCode values; any
 * other value gives the unknown-state text.
 */
package com.brarerio.nim;

import com.netease.nimlib.sdk.StatusCode;

public class Constants {
    public static class StatusCodeInfo {
        /**
         * 登录状态的文字说明
         */
        public static String getLoginInfo(int status) {
            if (status == StatusCode.UNLOGIN.getValue()) {
                return "未登录";
            } else if (status == StatusCode.LOGINING.getValue()) {
                return "正在登录";
            } else if (status == StatusCode.LOGINED.getValue()) {
                return "已登录";
            }
            return "未知状态";
        }
    }
}
