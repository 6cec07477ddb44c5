// Stand-in for the IM SDK: the client's login status, now and as it changes.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    private final List<Observer<StatusCode>> observers = new ArrayList<>();
    private StatusCode status = StatusCode.UNLOGIN;

    /** An observer is told the status now, then each change. */
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (NIMClient.observe(observers, observer, register)) {
            StatusCode now = status;
            NIMClient.post(() -> observer.onEvent(now));
        }
    }

    void set(StatusCode status) {
        this.status = status;
        NIMClient.post(observers, status);
    }
}
