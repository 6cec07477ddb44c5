// Stand-in for the IM SDK: the message events a client observes.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {
    final List<Observer<List<IMMessage>>> received = new ArrayList<>();
    final List<Observer<List<RecentContact>>> recents = new ArrayList<>();
    final List<Observer<AttachmentProgress>> progress = new ArrayList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NIMClient.observe(received, observer, register);
    }

    /** Gets the recent contacts that changed. */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NIMClient.observe(recents, observer, register);
    }

    /** Gets upload and download progress, by message uuid. */
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        NIMClient.observe(progress, observer, register);
    }
}
