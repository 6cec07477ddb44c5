package com.brarerio.example;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/** The example app's FlutterActivity: its activity results go to the plugins' listeners. */
public class HostActivity extends Activity {
    final ActivityPluginBinding binding = new ActivityPluginBinding(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        binding.onActivityResult(requestCode, resultCode, data);
    }
}
