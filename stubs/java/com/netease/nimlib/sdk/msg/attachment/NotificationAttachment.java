// Stand-in for the IM SDK: what a team notification message tells: what happened, to whom, and what changed.
package com.netease.nimlib.sdk.msg.attachment;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.List;
import java.util.Map;

public class NotificationAttachment implements MsgAttachment {
    private NotificationType type;
    private List<String> targets;
    private Map<String, String> fields;

    public NotificationAttachment(NotificationType type, List<String> targets, Map<String, String> fields) {
        this.type = type;
        this.targets = targets;
        this.fields = fields;
    }

    public NotificationType getType() {
        return type;
    }

    public List<String> getTargets() {
        return targets;
    }

    /** The team fields an update changed, by TeamFieldEnum name. */
    public Map<String, String> getFields() {
        return fields;
    }

    @Override
    public String toJson(boolean send) {
        return new Gson().toJson(this);
    }
}
