// Stand-in for the IM SDK: what the app tells the SDK of its users, for message notifications.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface UserInfoProvider {
    /** The title of a notification for a message from account in that session. */
    String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType);
}
