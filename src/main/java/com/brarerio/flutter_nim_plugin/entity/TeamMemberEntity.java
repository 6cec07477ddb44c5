/*
 * Copies a team member into a plain object whose member type is kept as a String holding the
 * TeamMemberType constant name. fromTeamMember reads seven getters of a TeamMember and passes them
 * to the constructor, and fromTeamMemberList maps that conversion over a list. getType turns the
 * stored name back into the enum with valueOf, while getTeamMemberType returns the raw String. The
 * extension and inviter account are not copied, and their getters return null.
 */
package com.brarerio.flutter_nim_plugin.entity;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeamMemberEntity implements TeamMember {

    String tid;
    String account;
    String teamMemberType;
    String teamNick;
    boolean isInTeam;
    long joinTime;
    boolean isMute;

    /**
     * The last parameter fills isMute. There is no setter for it, so it can only be set here.
     */
    public TeamMemberEntity(String tid, String account, String teamMemberType, String teamNick, boolean isInTeam, long joinTime, boolean ismute) {
        this.tid = tid;
        this.account = account;
        this.teamMemberType = teamMemberType;
        this.teamNick = teamNick;
        this.isInTeam = isInTeam;
        this.joinTime = joinTime;
        this.isMute = ismute;
    }

    public static TeamMemberEntity fromTeamMember(TeamMember teamMember) {
        // getType() must be non-null because .name() is called on it. The member's extension and
        // inviter are not read.
        return new TeamMemberEntity(teamMember.getTid(), teamMember.getAccount(), teamMember.getType().name(),
                teamMember.getTeamNick(), teamMember.isInTeam(), teamMember.getJoinTime(), teamMember.isMute());
    }

    public static List<TeamMemberEntity> fromTeamMemberList(List<TeamMember> teamMemberList) {
        List<TeamMemberEntity> teamMemberEntities = new ArrayList<>();
        for (TeamMember teamMember : teamMemberList) {
            teamMemberEntities.add(fromTeamMember(teamMember));
        }
        return teamMemberEntities;
    }

    @Override
    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public TeamMemberType getType() {
        // Each call runs valueOf on the stored name, so setTeamMemberType with a name that is not
        // a TeamMemberType constant makes this throw IllegalArgumentException, and null makes it
        // throw NullPointerException.
        return TeamMemberType.valueOf(teamMemberType);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTeamMemberType() {
        return teamMemberType;
    }

    public void setTeamMemberType(String teamMemberType) {
        this.teamMemberType = teamMemberType;
    }

    @Override
    public String getTeamNick() {
        return teamNick;
    }

    public void setTeamNick(String teamNick) {
        this.teamNick = teamNick;
    }

    @Override
    public boolean isInTeam() {
        return isInTeam;
    }

    @Override
    public boolean isMute() {
        return isMute;
    }

    public void setInTeam(boolean inTeam) {
        isInTeam = inTeam;
    }

    @Override
    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public String getInvitorAccid() {
        return null;
    }
}
