/*
 * Mirrors a team as a mutable object with public fields, keeping each of the eight enum-valued
 * properties as its constant name and converting it back with valueOf when its getter is called.
 * fromTeam reads every getter of a Team and passes the results positionally to the all-arguments
 * constructor, and listFromTeamList maps it over a list. The no-argument constructor plus the
 * String setters allow building an instance by hand. Any enum field left null or set to a name
 * that is not a constant makes its getter throw.
 */
package com.brarerio.flutter_nim_plugin.entity;

import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are public as well as settable, so code can bypass the setters. Nothing checks a
 * String against its enum until the matching getter runs.
 */
public class TeamEntity implements Team {

    /**
     * 当前用户在此群中
     */
    public boolean isMyTeam;

    public String id;
    public String name;
    public String icon;
    /**
     * Holds a TeamTypeEnum name. The same encoding applies to verifyType and to the four mode
     * fields, muteMode and teamMessageNotifyTypeEnum below.
     */
    public String type;
    public String announcement;
    public String introduce;
    public int memberCount;
    public String verifyType;

    public String extension;
    public String extServer;
    public int memberLimit;
    public long createTime;

    public boolean isAllMute;
    public String teamInviteMode;
    public String teamBeInviteMode;
    public String teamUpdateMode;
    public String teamExtensionUpdateMode;
    public String muteMode;
    /**
     * Filled from the source's mute() by fromTeam, but this value can only be read through isMute,
     * because mute() below ignores it.
     */
    public boolean mute;
    public String creator;
    public String teamMessageNotifyTypeEnum;

    @Override
    public boolean isMyTeam() {
        return isMyTeam;
    }

    public void setMyTeam(boolean myTeam) {
        isMyTeam = myTeam;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    @Override
    public TeamTypeEnum getType() {
        // Each call parses the stored name again. For example, setType("x") followed by getType()
        // throws IllegalArgumentException unless "x" is a TeamTypeEnum constant.
        return TeamTypeEnum.valueOf(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    @Override
    public String getIntroduce() {
        return introduce;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    @Override
    public VerifyTypeEnum getVerifyType() {
        return VerifyTypeEnum.valueOf(verifyType);
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }


    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String getExtServer() {
        return extServer;
    }

    @Override
    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        // The field keeps the name of getMessageNotifyType(), so a TeamEntity built by fromTeam
        // gives back the source's notify type here.
        return TeamMessageNotifyTypeEnum.valueOf(teamMessageNotifyTypeEnum);
    }

    public void setExtServer(String extServer) {
        this.extServer = extServer;
    }

    @Override
    public int getMemberLimit() {
        return memberLimit;
    }

    public void setMemberLimit(int memberLimit) {
        this.memberLimit = memberLimit;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean isAllMute() {
        return isAllMute;
    }

    public void setAllMute(boolean allMute) {
        isAllMute = allMute;
    }

    @Override
    public TeamInviteModeEnum getTeamInviteMode() {
        return TeamInviteModeEnum.valueOf(teamInviteMode);
    }

    public void setTeamInviteMode(String teamInviteMode) {
        this.teamInviteMode = teamInviteMode;
    }

    @Override
    public TeamBeInviteModeEnum getTeamBeInviteMode() {
        return TeamBeInviteModeEnum.valueOf(teamBeInviteMode);
    }

    public void setTeamBeInviteMode(String teamBeInviteMode) {
        this.teamBeInviteMode = teamBeInviteMode;
    }

    @Override
    public TeamUpdateModeEnum getTeamUpdateMode() {
        return TeamUpdateModeEnum.valueOf(teamUpdateMode);
    }

    public void setTeamUpdateMode(String teamUpdateMode) {
        this.teamUpdateMode = teamUpdateMode;
    }

    @Override
    public TeamExtensionUpdateModeEnum getTeamExtensionUpdateMode() {
        return TeamExtensionUpdateModeEnum.valueOf(teamExtensionUpdateMode);
    }

    public void setTeamExtensionUpdateMode(String teamExtensionUpdateMode) {
        this.teamExtensionUpdateMode = teamExtensionUpdateMode;
    }

    @Override
    public TeamAllMuteModeEnum getMuteMode() {
        return TeamAllMuteModeEnum.valueOf(muteMode);
    }

    public void setMuteMode(String muteMode) {
        this.muteMode = muteMode;
    }

    @Override
    public boolean mute() {
        // Returns the constant false whatever the mute field holds. A caller that needs the value
        // copied from the source must call isMute instead.
        return false;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Leaves every String field null, so each enum getter throws until its setter or field has
     * been given a valid name.
     */
    public TeamEntity() {
        super();
    }

    /**
     * Arguments are taken strictly by position. Most of them are Strings, so swapping two of them
     * still compiles and only fails later in a valueOf or shows as wrong data.
     */
    public TeamEntity(boolean isMyTeam, String id, String name, String icon, String type, String announcement, String introduce, int memberCount, String verifyType, String extension, String extServer, int memberLimit, long createTime, boolean isAllMute, String teamInviteMode, String teamBeInviteMode, String teamUpdateMode, String teamExtensionUpdateMode, String muteMode, boolean mute, String creator, String teamMessageNotifyTypeEnum) {
        this.isMyTeam = isMyTeam;
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.announcement = announcement;
        this.introduce = introduce;
        this.memberCount = memberCount;
        this.verifyType = verifyType;
        this.extension = extension;
        this.extServer = extServer;
        this.memberLimit = memberLimit;
        this.createTime = createTime;
        this.isAllMute = isAllMute;
        this.teamInviteMode = teamInviteMode;
        this.teamBeInviteMode = teamBeInviteMode;
        this.teamUpdateMode = teamUpdateMode;
        this.teamExtensionUpdateMode = teamExtensionUpdateMode;
        this.muteMode = muteMode;
        this.mute = mute;
        this.creator = creator;
        this.teamMessageNotifyTypeEnum = teamMessageNotifyTypeEnum;
    }

    /**
     * Calls .name() on eight source enum getters, so any of them returning null ends in
     * NullPointerException before the object exists. The argument order must match the constructor
     * exactly.
     */
    public static TeamEntity fromTeam(Team team) {
        return new TeamEntity(team.isMyTeam(), team.getId(), team.getName(), team.getIcon(), team.getType().name(), team.getAnnouncement(), team.getIntroduce(), team.getMemberCount(), team.getVerifyType().name(), team.getExtension(), team.getExtServer(), team.getMemberLimit(), team.getCreateTime(), team.isAllMute(),
                team.getTeamInviteMode().name(), team.getTeamBeInviteMode().name(), team.getTeamUpdateMode().name(), team.getTeamExtensionUpdateMode().name(), team.getMuteMode().name(),
                team.mute(), team.getCreator(), team.getMessageNotifyType().name());
    }

    /**
     * One entry per team, in input order. An empty list gives an empty ArrayList, and a null
     * element fails inside fromTeam.
     */
    public static List<TeamEntity> listFromTeamList(List<Team> teamList) {
        List<TeamEntity> teamEntities = new ArrayList<>();
        for (Team team : teamList) {
            teamEntities.add(fromTeam(team));
        }
        return teamEntities;
    }
}
