// Stand-in for the IM SDK: a team's profile.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

public interface Team {
    boolean isMyTeam();
    String getId();
    String getName();
    String getIcon();
    TeamTypeEnum getType();
    String getAnnouncement();
    String getIntroduce();
    String getCreator();
    int getMemberCount();
    VerifyTypeEnum getVerifyType();
    String getExtension();
    void setExtension(String extension);
    String getExtServer();
    TeamMessageNotifyTypeEnum getMessageNotifyType();
    int getMemberLimit();
    long getCreateTime();
    boolean isAllMute();
    TeamInviteModeEnum getTeamInviteMode();
    TeamBeInviteModeEnum getTeamBeInviteMode();
    TeamUpdateModeEnum getTeamUpdateMode();
    TeamExtensionUpdateModeEnum getTeamExtensionUpdateMode();
    TeamAllMuteModeEnum getMuteMode();
    boolean mute();
}
