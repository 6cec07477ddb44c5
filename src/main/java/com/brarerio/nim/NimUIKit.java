/*
 * Holds the UIKit's shared static state: the current account and the user and team info providers.
 * init must run before getUserInfoProvider or getTeamProvider, which return null until then. login
 * records the account on success before passing the result on, and logout clears only the account
 * held here.
 */
package com.brarerio.nim;

import android.content.Context;

import com.brarerio.nim.api.team.TeamProvider;
import com.brarerio.nim.api.wrapper.NimUserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;

/**
 * UIKit 入口：当前账号、登录，以及用户资料和群资料的提供者
 */
public final class NimUIKit {
    /**
     * Set by a successful login or by setAccount, and null after logout.
     */
    private static String account;
    private static NimUserInfoProvider userInfoProvider;
    private static TeamProvider teamProvider;

    private NimUIKit() {
    }

    public static void init(Context context, UIKitOptions options) {
        // Creates the cache directory, including missing parent folders, before the providers are
        // built.
        new File(options.appCacheDir).mkdirs();
        userInfoProvider = new NimUserInfoProvider(context);
        teamProvider = new TeamProvider();
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }

    /**
     * 登录成功后记下当前账号
     */
    public static void login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The account is stored before the caller's callback runs, so getAccount already
                // gives the new account inside it.
                setAccount(param.getAccount());
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                // Failures and exceptions are passed through unchanged, and the stored account is
                // left as it was.
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
    }

    public static void logout() {
        account = null;
    }

    public static NimUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }
}
