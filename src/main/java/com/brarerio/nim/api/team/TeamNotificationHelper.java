/*
 * Builds the Chinese sentence shown for a team notification message: the sender's title, looked up
 * by UserInfoHelper as a P2P name, followed by what happened. Leaving and dismissing get fixed
 * phrases. Every other notification type is described from its changed fields, and only the name
 * and the icon are reported.
 */
package com.brarerio.nim.api.team;

import com.brarerio.nim.api.user.UserInfoHelper;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群通知消息的文字：谁做了什么
 */
public class TeamNotificationHelper {
    public static String getTeamNotificationText(IMMessage msg, String tid) {
        NotificationAttachment attachment = (NotificationAttachment) msg.getAttachment();
        String operator = UserInfoHelper.getUserTitleName(msg.getFromAccount(), SessionTypeEnum.P2P);
        switch (attachment.getType()) {
            case LeaveTeam:
                return operator + " 退出了群";
            case DismissTeam:
                return operator + " 解散了群";
            default:
                List<String> changes = new ArrayList<>();
                Map<String, String> fields = attachment.getFields();
                if (fields.containsKey(TeamFieldEnum.Name.name())) {
                    changes.add("群名称为“" + fields.get(TeamFieldEnum.Name.name()) + "”");
                }
                if (fields.containsKey(TeamFieldEnum.ICON.name())) {
                    changes.add("群头像");
                }
                // With neither field present the list is empty and the text ends right after 更新了.
                // Two changes are joined with 、, e.g. 群名称为“新群名”、群头像.
                return operator + " 更新了" + String.join("、", changes);
        }
    }
}
