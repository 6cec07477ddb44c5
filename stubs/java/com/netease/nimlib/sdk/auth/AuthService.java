// Stand-in for the IM SDK: login and logout against the in-process server.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.c_2;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.server.ImServer;

public class AuthService {
    /** On success the client holds the account's teams and profiles, and gets the messages that waited for it. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        AuthServiceObserver status = NIMClient.getService(AuthServiceObserver.class);
        MsgService messages = NIMClient.getService(MsgService.class);
        status.set(StatusCode.LOGINING);
        int code = ImServer.get().login(info.getAccount(), info.getToken(), messages::receive);
        if (code != ResponseCode.RES_SUCCESS) {
            status.set(StatusCode.UNLOGIN);
            return new InvocationFuture<>(code, null);
        }
        c_2.a(info.getAccount());
        status.set(StatusCode.LOGINED);
        NIMClient.getService(TeamService.class).sync();
        NIMClient.getService(UserService.class).sync();
        messages.receive(ImServer.get().takeWaiting(info.getAccount()));
        return new InvocationFuture<>(code, info);
    }

    public void logout() {
        ImServer.get().logout();
        c_2.a(null);
        NIMClient.getService(AuthServiceObserver.class).set(StatusCode.UNLOGIN);
    }
}
