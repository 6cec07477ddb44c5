// Stand-in for the IM SDK: who may change a team's profile.
package com.netease.nimlib.sdk.team.constant;

public enum TeamUpdateModeEnum {
    Manager
}
