// Stand-in for the IM SDK: one member of a team.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.util.Map;

public interface TeamMember {
    String getTid();
    String getAccount();
    TeamMemberType getType();
    String getTeamNick();
    boolean isInTeam();
    boolean isMute();
    long getJoinTime();
    Map<String, Object> getExtension();
    String getInvitorAccid();
}
