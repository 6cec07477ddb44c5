// Stand-in for the IM SDK: the profiles the client holds, and the profile requests to the in-process server.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.c_2;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.server.ImServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private final Map<String, NimUserInfo> users = new HashMap<>();

    /** After login: the client holds the account's profile and those of its teams' members. */
    public void sync() {
        users.clear();
        List<String> accounts = new ArrayList<>(List.of(c_2.k()));
        for (Team team : ImServer.get().teamsOf(c_2.k())) {
            accounts.addAll(ImServer.get().members(team.getId()));
        }
        fetchUserInfo(accounts);
    }

    public NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    /** The known ones of those accounts, now held by the client too. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> found = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo user = ImServer.get().user(account);
            if (user != null) {
                users.put(account, user);
                found.add(user);
            }
        }
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, found);
    }

    /** Changes the logged-in account's profile. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        return new InvocationFuture<>(ImServer.get().updateUser(c_2.k(), fields), null);
    }
}
