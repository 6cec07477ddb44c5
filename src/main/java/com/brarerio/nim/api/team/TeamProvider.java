/*
 * Reads team data through the SDK's TeamService, either synchronously from local storage or
 * asynchronously from the server. Each fetch method hands the SDK's future an adapter built by
 * answer, so callers deal only with SimpleCallback. The class keeps no state of its own, and the
 * service is looked up anew on every call.
 */
package com.brarerio.nim.api.team;

import com.brarerio.nim.base.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * 群资料提供者：get 开头的方法取本地已有的数据（没有时为 null），fetch 开头的方法向服务器获取
 */
public class TeamProvider {
    private static TeamService teamService() {
        return NIMClient.getService(TeamService.class);
    }

    /**
     * Success means exactly code 200. The result and the raw code are passed on either way and the
     * exception is dropped, so a failed fetch shows up only as success false plus its code.
     */
    private static <T> RequestCallbackWrapper<T> answer(final SimpleCallback<T> callback) {
        return new RequestCallbackWrapper<T>() {
            @Override
            public void onResult(int code, T result, Throwable exception) {
                callback.onResult(code == 200, result, code);
            }
        };
    }

    public Team getTeamById(String tid) {
        return teamService().queryTeamBlock(tid);
    }

    public void fetchTeamById(String tid, SimpleCallback<Team> callback) {
        teamService().queryTeam(tid).setCallback(answer(callback));
    }

    public List<TeamMember> getTeamMemberList(String tid) {
        return teamService().queryMemberListBlock(tid);
    }

    public void fetchTeamMemberList(String tid, SimpleCallback<List<TeamMember>> callback) {
        teamService().queryMemberList(tid).setCallback(answer(callback));
    }

    public TeamMember getTeamMember(String tid, String account) {
        return teamService().queryTeamMemberBlock(tid, account);
    }

    public void fetchTeamMember(String tid, String account, SimpleCallback<TeamMember> callback) {
        teamService().queryTeamMember(tid, account).setCallback(answer(callback));
    }

    /**
     * 当前账号所在的群
     */
    public List<Team> getAllTeams() {
        return teamService().queryTeamListBlock();
    }
}
