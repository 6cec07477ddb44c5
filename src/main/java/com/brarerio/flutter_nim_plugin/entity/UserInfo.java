/*
 * Holds the profile fields of a NimUserInfo for passing to Flutter; fromNimUserInfo copies the
 * account, name, avatar, signature, email, mobile and extension.
 */
package com.brarerio.flutter_nim_plugin.entity;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * 传给 Flutter 的用户资料
 */
public class UserInfo {
    String account;
    String name;
    String avatar;
    String signature;
    String email;
    String mobile;
    String extension;

    /**
     * Each field is the getter's value as is, so a null there stays null.
     */
    public static UserInfo fromNimUserInfo(NimUserInfo nimUserInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.account = nimUserInfo.getAccount();
        userInfo.name = nimUserInfo.getName();
        userInfo.avatar = nimUserInfo.getAvatar();
        userInfo.signature = nimUserInfo.getSignature();
        userInfo.email = nimUserInfo.getEmail();
        userInfo.mobile = nimUserInfo.getMobile();
        userInfo.extension = nimUserInfo.getExtension();
        return userInfo;
    }
}
