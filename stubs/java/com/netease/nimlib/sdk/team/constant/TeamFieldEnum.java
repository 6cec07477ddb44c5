// Stand-in for the IM SDK: the team fields a client may change.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, ICON
}
