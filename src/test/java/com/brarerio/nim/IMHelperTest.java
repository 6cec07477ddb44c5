/*
 * Exercises the IMHelper calls that settle without a server request, recording each callback
 * outcome as a string in answers. Answers arrive as tasks posted to the main looper, so each test
 * idles that looper before asserting; otherwise late callbacks would be missed.
 */
package com.brarerio.nim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarerio.TestApp;
import com.netease.nimlib.c_2;
import com.netease.nimlib.sdk.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** IMHelper's branches that answer without asking the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class IMHelperTest {
    private final List<String> answers = new ArrayList<>();

    private final RequestCallback<Object> callback = new RequestCallback<Object>() {
        @Override
        public void onSuccess(Object param) {
            answers.add("success");
        }

        @Override
        public void onFailed(int code) {
            answers.add("failed " + code);
        }

        @Override
        public void onException(Throwable exception) {
            answers.add("exception " + exception.getMessage());
        }
    };

    @Test
    @SuppressWarnings("unchecked")
    public void loginWithANullTokenNeverAnswers() {
        // The raw cast lets one Object callback stand in for the typed login callback.
        IMHelper.getInstance().login("alice", null, (RequestCallback) callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), answers);
        // No login was started, so no current account was set.
        assertEquals(null, c_2.k());
    }

    @Test
    public void updateTeamInfoWithNothingToChangeFailsWithoutARequest() {
        IMHelper.getInstance().updateTeamInfo("1001", "", null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Both callbacks fire, the exception first and then failure code 400.
        assertEquals(List.of("exception 传值为空", "failed 400"), answers);
    }
}
