package com.brarerio;

import com.brarerio.example.ExampleApp;
import com.brarerio.nim.IMHelper;
import com.netease.nimlib.server.ImServer;

import org.robolectric.util.ReflectionHelpers;

/** The example app as a new process starts it: no IMHelper yet, and the IM server at its starting state. */
public class TestApp extends ExampleApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(IMHelper.class, "instance", null);
        ImServer.reset(null);
        super.onCreate();
    }
}
