// Stand-in for the IM SDK: what a team notification tells.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    UpdateTeam, LeaveTeam, DismissTeam
}
