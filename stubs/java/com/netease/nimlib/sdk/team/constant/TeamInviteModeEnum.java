// Stand-in for the IM SDK: who may invite.
package com.netease.nimlib.sdk.team.constant;

public enum TeamInviteModeEnum {
    Manager
}
