package com.brarerio.example;

import android.app.Application;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/** The example app's Application. */
public class ExampleApp extends Application {
    /** The plugins the engine attaches beside the picker. */
    static FlutterPlugin[] plugins() {
        return new FlutterPlugin[0];
    }
}
