// Stand-in for the IM SDK: the kind of team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Advanced
}
