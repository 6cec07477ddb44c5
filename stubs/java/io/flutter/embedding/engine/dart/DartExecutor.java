// Stand-in for Flutter's Android embedding: the messenger between the plugins' channels and the
// Dart side. A call from Dart reaches the channel's handler; its uncaught exception becomes an error
// reply, and a second reply on one Result throws, as in the embedding.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side: what a plugin sends with invokeMethod. */
    public interface DartListener {
        void onInvoke(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;

    public void setDartListener(DartListener dartListener) {
        this.dartListener = dartListener;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        if (dartListener != null) {
            dartListener.onInvoke(channel, method, arguments);
        }
    }

    /** A call from Dart; with no handler on the channel it is answered notImplemented. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        OnceResult result = new OnceResult(reply);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            if (!result.replied) {
                result.error("error", e.getMessage(), String.valueOf(e));
            }
        }
    }

    private static final class OnceResult implements MethodChannel.Result {
        private final MethodChannel.Result reply;
        private boolean replied;

        OnceResult(MethodChannel.Result reply) {
            this.reply = reply;
        }

        private void once() {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
        }

        @Override
        public void success(Object result) {
            once();
            reply.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            once();
            reply.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            once();
            reply.notImplemented();
        }
    }
}
