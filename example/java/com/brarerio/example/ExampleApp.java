package com.brarerio.example;

import android.app.Application;

import com.brarerio.flutter_nim_plugin.FlutterNimPlugin;

/** The example app's Application: it starts the IM plugin, as the host app does. */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FlutterNimPlugin.init(this, HostActivity.class);
    }
}
