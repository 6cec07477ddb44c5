// Stand-in for the IM SDK: the teams the client holds, and the team requests to the in-process server.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.c_2;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.server.ImServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamService {
    private final Map<String, Team> teams = new LinkedHashMap<>();

    /** After login: the client holds the account's teams. */
    public void sync() {
        teams.clear();
        for (Team team : ImServer.get().teamsOf(c_2.k())) {
            teams.put(team.getId(), team);
        }
    }

    private InvocationFuture<Void> done(String tid, int code) {
        Team team = ImServer.get().team(tid);
        if (team == null || !team.isMyTeam()) {
            teams.remove(tid);
        }
        return new InvocationFuture<>(code, null);
    }

    public InvocationFuture<Void> quitTeam(String tid) {
        return done(tid, ImServer.get().quitTeam(c_2.k(), tid));
    }

    /** Owner only. */
    public InvocationFuture<Void> dismissTeam(String tid) {
        return done(tid, ImServer.get().dismissTeam(c_2.k(), tid));
    }

    /** Owner only. */
    public InvocationFuture<Void> updateTeamFields(String tid, Map<TeamFieldEnum, Serializable> fields) {
        return done(tid, ImServer.get().updateTeam(c_2.k(), tid, fields));
    }

    public Team queryTeamBlock(String tid) {
        return teams.get(tid);
    }

    public InvocationFuture<Team> queryTeam(String tid) {
        Team team = ImServer.get().team(tid);
        if (team != null) {
            teams.put(tid, team);
        }
        return new InvocationFuture<>(team == null ? ResponseCode.RES_ETEAM_NOT_EXIST : ResponseCode.RES_SUCCESS, team);
    }

    public List<Team> queryTeamListBlock() {
        List<Team> mine = new ArrayList<>();
        for (Team team : teams.values()) {
            if (team.isMyTeam()) {
                mine.add(team);
            }
        }
        return mine;
    }

    public List<TeamMember> queryMemberListBlock(String tid) {
        // Unlike the SDK's blocking queries, which read only what the client has stored, this asks
        // the in-process server, so it lists the team's current members, though only for a team
        // this client holds.
        return teams.containsKey(tid) ? members(tid) : null;
    }

    private static List<TeamMember> members(String tid) {
        List<TeamMember> members = new ArrayList<>();
        for (String account : ImServer.get().members(tid)) {
            members.add(ImServer.get().member(tid, account));
        }
        return members;
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        return ImServer.get().team(tid) == null ? new InvocationFuture<>(ResponseCode.RES_ETEAM_NOT_EXIST, null)
                : new InvocationFuture<>(ResponseCode.RES_SUCCESS, members(tid));
    }

    public TeamMember queryTeamMemberBlock(String tid, String account) {
        return teams.containsKey(tid) ? ImServer.get().member(tid, account) : null;
    }

    public InvocationFuture<TeamMember> queryTeamMember(String tid, String account) {
        TeamMember member = ImServer.get().member(tid, account);
        return new InvocationFuture<>(member == null ? ResponseCode.RES_ENOT_TEAM_MEMBER : ResponseCode.RES_SUCCESS, member);
    }
}
