// Stand-in for Flutter's Android embedding: the channel transport between the plugins and Dart,
// without the binary codec (arguments and replies pass as Java objects).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments);
}
