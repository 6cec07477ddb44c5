// Stand-in for the IM SDK: an attachment's transfer status.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferred, fail
}
