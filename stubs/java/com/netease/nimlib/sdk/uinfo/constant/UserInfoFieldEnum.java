// Stand-in for the IM SDK: the profile fields a client may change.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    EXTEND
}
