/*
 * Supplies user names to the SDK and fetches single users from the server. Notification titles
 * come from UserInfoHelper's P2P lookup of the sender account, and getUserInfoAsync wraps a
 * one-account fetch so its caller receives one user or none.
 */
package com.brarerio.nim.api.wrapper;

import android.content.Context;

import com.brarerio.nim.api.user.UserInfoHelper;
import com.brarerio.nim.base.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;

/**
 * 用户资料提供者：SDK 的通知栏标题取自用户缓存，UIKit 异步获取用户资料
 */
public class NimUserInfoProvider implements UserInfoProvider {
    public NimUserInfoProvider(Context context) {
    }

    @Override
    public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
        // sessionId and sessionType are ignored: the title is the sender's own name, or the
        // account when no name is cached, even for team messages.
        return UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P);
    }

    /**
     * 从服务器获取用户资料；账号不存在时 success 为 false
     */
    public void getUserInfoAsync(String account, final SimpleCallback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
                        // A 200 reply with an empty list still reports success false while keeping
                        // code 200, so callers must check success rather than code.
                        boolean found = code == 200 && users != null && !users.isEmpty();
                        callback.onResult(found, found ? users.get(0) : null, code);
                    }
                });
    }
}
