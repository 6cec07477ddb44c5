// Stand-in for the IM SDK: a user's profile.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo {
    String getAccount();
    String getName();
    String getAvatar();
    String getSignature();
    String getEmail();
    String getMobile();
    String getExtension();
}
