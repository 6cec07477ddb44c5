// Stand-in for the IM SDK: how a team takes join requests.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free
}
