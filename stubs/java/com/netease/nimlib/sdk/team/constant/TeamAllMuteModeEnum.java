// Stand-in for the IM SDK: who a team's mute covers.
package com.netease.nimlib.sdk.team.constant;

public enum TeamAllMuteModeEnum {
    Cancel
}
