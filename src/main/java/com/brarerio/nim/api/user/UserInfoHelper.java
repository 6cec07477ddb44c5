/*
 * Resolves a display title for a session id, falling back to the id itself whenever nothing better
 * is found locally.
 */
package com.brarerio.nim.api.user;

import android.text.TextUtils;

import com.brarerio.nim.NimUIKit;
import com.brarerio.nim.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserInfoHelper {
    /**
     * 会话标题：单聊为对方昵称（没有昵称时为账号），群聊为群名称
     */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.P2P) {
            NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(id);
            return userInfo == null || TextUtils.isEmpty(userInfo.getName()) ? id : userInfo.getName();
        } else if (sessionType == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(id);
            // A team found locally has its name returned unchecked, unlike the P2P branch, which
            // falls back to the id when the name is empty.
            return team == null ? id : team.getName();
        }
        return id;
    }
}
