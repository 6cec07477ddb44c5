/*
 * Drives the plugins the way a Flutter app on a device would, one calls-file line at a time. run
 * parses a line, replaces reply references with earlier results, and dispatches it as a Dart
 * method call, a native call, a file push, a tap, a back press or a permission choice. Replies are
 * printed and kept in replies, and messages the plugins send to Dart are printed too. After each
 * step, settle pumps the main looper and plays the device: it builds started activities, hands
 * back the results of finished ones, answers permission prompts and prints notifications and
 * toasts.
 */
package com.brarerio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;


import com.brarerio.flutter_nim_plugin.FlutterNimPlugin;
import com.brarerio.flutter_nim_plugin.entity.Message;
import com.brarerio.flutter_nim_plugin.entity.RecentContactEntity;
import com.brarerio.nim.IMHelper;
import com.brarerio.matisse_android_plugin.MatisseAndroidPlugin;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * The example host: the Flutter engine that attaches the plugins, the Dart side that calls them and
 * prints what comes back, and the device that holds media, runs activities and answers prompts.
 */
public class Host {
    /**
     * The channel that the calls-file word "picker" stands for.
     */
    public static final String PICKER = MatisseAndroidPlugin.METHOD_CHANNEL;

    /** Every line printed, and the last reply to each method. */
    public final List<String> lines = new ArrayList<>();
    /**
     * Keyed by method name only, so a later reply to a method of the same name on any channel
     * replaces the earlier one.
     */
    public final Map<String, Object> replies = new HashMap<>();
    public final FlutterEngine engine = new FlutterEngine();
    /**
     * The bottom of the activity stack; finishActivities never pops it.
     */
    public final HostActivity activity;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The top activity is the one tap searches and back presses.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();
    /**
     * The request code each pushed activity was started with; a negative code means no result is
     * handed back.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Set by "deny" and "grant" lines and used for every later prompt; it starts false, so prompts
     * are granted.
     */
    private boolean deny;
    /**
     * The last toast printed, compared by identity so each new toast is printed once.
     */
    private Toast toast;
    /**
     * How many notifications have been printed, so settle prints only the ones after that count.
     */
    private int notified;

    /** Attaches both plugins as the v2 embedding does, or through registerWith as the old one does. */
    public Host(boolean oldEmbedding) {
        // Registered under the "media" authority that MediaStore URIs use, so the plugins' media
        // queries reach DeviceMediaStore.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        // background work of AsyncTasks (AndPermission's re-check) runs where it is started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The activity goes through setup before either plugin attaches, so its binding exists
        // when they are attached to it.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        stack.push(activity);
        // Messages the plugins send towards Dart are printed with a "<<" prefix.
        engine.getDartExecutor().setDartListener((channel, method, arguments) -> print("<< " + method + " " + arguments));
        if (oldEmbedding) {
            PluginRegistry.Registrar registrar = new PluginRegistry.Registrar() {
                public BinaryMessenger messenger() {
                    return engine.getDartExecutor();
                }

                public Activity activity() {
                    return activity;
                }

                // Listeners go to the same binding that HostActivity forwards its results to, so
                // both embeddings get activity results the same way.
                public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                    activity.binding.addActivityResultListener(listener);
                    return this;
                }
            };
            FlutterNimPlugin.registerWith(registrar);
            MatisseAndroidPlugin.registerWith(registrar);
        } else {
            // Each plugin is attached to the engine before the activity, in that order.
            for (FlutterPlugin plugin : new FlutterPlugin[]{new FlutterNimPlugin(), new MatisseAndroidPlugin()}) {
                plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine));
                ((ActivityAware) plugin).onAttachedToActivity(activity.binding);
            }
        }
    }

    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** One step of a calls file, then everything it set going is let settle. */
    public void run(String line) throws IOException {
        // The line splits into at most three words: command, target and the rest, so JSON
        // arguments may hold spaces. For example, `im login {"a": 1}` gives "im", "login" and
        // `{"a": 1}`.
        String[] words = line.trim().split("\\s+", 3);
        // A blank line splits to a single empty word, so blank lines and "#" comments both end
        // here.
        if (line.isBlank() || words[0].startsWith("#")) {
            return;
        }
        print("-- " + line.trim());
        // "$method" (or "$method.N", the N-th of a list) hands back that method's last reply, as Dart would
        Matcher reply = Pattern.compile("\"\\$(\\w+)(?:\\.(\\d+))?\"").matcher(words.length > 2 ? words[2] : "");
        StringBuilder args = new StringBuilder();
        while (reply.find()) {
            // With no reply yet, the text is the string "null".
            String text = String.valueOf(replies.get(reply.group(1)));
            text = reply.group(2) == null ? text : JsonParser.parseString(text).getAsJsonArray().get(Integer.parseInt(reply.group(2))).toString();
            // The text is always inserted as a JSON string literal, so a numeric or list reply
            // arrives as a string. quoteReplacement keeps "$" and "\" in the reply from being read
            // as group references.
            reply.appendReplacement(args, Matcher.quoteReplacement(new Gson().toJson(text)));
        }
        if (words.length > 2) {
            words[2] = reply.appendTail(args).toString();
        }
        if (words[0].equals("push")) {
            // A push line needs a source and a device path, with optional video JSON after them;
            // with only two words, words[2] does not exist.
            String[] rest = words[2].split("\\s+", 2);
            push(new File(words[1]), rest[0], rest.length > 1 ? JsonParser.parseString(rest[1]).getAsJsonObject() : null);
        } else if (words[0].equals("tap")) {
            // Everything after "tap " is the text to find, spaces included.
            tap(line.trim().substring(4));
        } else if (words[0].equals("native")) {
            callNative(words[1], words.length > 2 ? dart(JsonParser.parseString(words[2])) : null);
        } else if (words[0].equals("back")) {
            stack.peek().onBackPressed();
        } else if (words[0].equals("deny") || words[0].equals("grant")) {
            deny = words[0].equals("deny");
        } else {
            // "picker" and "im" are shorthands; any other first word is used as the channel name
            // as it stands.
            String channel = words[0].equals("picker") ? PICKER : words[0].equals("im") ? "flutter_nim_plugin" : words[0];
            call(channel, words[1], words.length > 2 ? dart(JsonParser.parseString(words[2])) : null);
        }
        // Settling after every step lets async replies, started activities and prompts finish
        // before the next line.
        settle();
    }

    /** A call from Dart; its reply is printed when it comes. */
    public void call(String channel, String method, Object arguments) {
        // An error or notImplemented reply is also stored under the method, as a single string.
        engine.getDartExecutor().call(channel, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                replies.put(method, result);
                print("<- " + method + " success: " + result);
            }

            public void error(String code, String message, Object details) {
                replies.put(method, "error " + code + " " + message + " " + details);
                print("<- " + method + " error: " + code + " | " + message + " | " + details);
            }

            public void notImplemented() {
                replies.put(method, "notImplemented");
                print("<- " + method + " notImplemented");
            }
        });
    }

    /** IMHelper's calls for native code, and FlutterNimPlugin.getAnchor, as the app's own code makes them. */
    @SuppressWarnings("unchecked")
    private void callNative(String method, Object argument) {
        // The argument is cast to each method's type, and an unknown method does nothing.
        IMHelper im = IMHelper.getInstance();
        if (method.equals("quitTeam")) {
            im.quitTeam((String) argument);
        } else if (method.equals("dismissTeam")) {
            im.dismissTeam((String) argument);
        } else if (method.equals("setImTids")) {
            im.setImTids((String) argument);
        } else if (method.equals("deleteRecentContact")) {
            im.deleteRecentContact(new Gson().fromJson((String) argument, RecentContactEntity.class));
        } else if (method.equals("getAnchor")) {
            // The map needs sessionId, sessionType (an enum constant name), content and time. Time
            // is read as a Number because dart() gives Integer or Long.
            Map<String, Object> a = (Map<String, Object>) argument;
            IMMessage anchor = FlutterNimPlugin.getAnchor((String) a.get("sessionId"), SessionTypeEnum.valueOf((String) a.get("sessionType")),
                    (String) a.get("content"), ((Number) a.get("time")).longValue());
            replies.put(method, new Gson().toJson(Message.toMessage(anchor)));
            print("<- getAnchor " + replies.get(method));
        }
    }

    /** JSON as Dart's codec hands it over: whole numbers as Integer (Long when too big), others as Double. */
    public static Object dart(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), dart(e.getValue())));
            return map;
        } else if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> list.add(dart(e)));
            return list;
        } else if (json.isJsonNull()) {
            return null;
        } else if (json.getAsJsonPrimitive().isNumber()) {
            String text = json.getAsString();
            // "1.5" and "1e3" become Double. "5" becomes Integer 5, and "3000000000" stays Long
            // because casting it to int changes its value.
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return json.getAsDouble();
            }
            long value = json.getAsLong();
            // The casts to Object stop the conditional from widening both branches to long, which
            // would turn every Integer into a Long.
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        // For example, "/sdcard/DCIM/a.jpg" becomes DCIM/a.jpg under the device's external storage
        // directory.
        return json.getAsJsonPrimitive().isBoolean() ? (Object) json.getAsBoolean()
                : json.getAsString().startsWith("/sdcard/") ? device(json.getAsString()).getPath() : json.getAsString();
    }

    /** A device path: /sdcard/... is the device's external storage. */
    public static File device(String path) {
        return path.startsWith("/sdcard/")
                ? new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length())) : new File(path);
    }

    /** Puts a file in device storage; a video's length, size and frames are declared as the device would read them. */
    public File push(File source, String devicePath, com.google.gson.JsonObject video) throws IOException {
        File file = device(devicePath);
        // Missing folders are created, and REPLACE_EXISTING lets the same path be pushed again.
        file.getParentFile().mkdirs();
        Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Files without video JSON are listed with duration 0.
        long duration = 0;
        if (video != null) {
            // The video JSON must hold duration in ms, width and height.
            duration = video.get("duration").getAsLong();
            int width = video.get("width").getAsInt();
            int height = video.get("height").getAsInt();
            String path = file.getAbsolutePath();
            // Metadata is keyed by the absolute path, which is the path a retriever is later
            // opened on.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            // the frame a thumbnail is taken from: the middle of the video, in µs
            ShadowMediaMetadataRetriever.addFrame(path, duration * 1000 / 2, frame);
            // Registered for the file URI, so a MediaPlayer opened on that URI reports this
            // duration and size.
            DataSource player = DataSource.toDataSource(app, Uri.fromFile(file));
            ShadowMediaPlayer.addMediaInfo(player, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
            DeviceVideoSizes.addVideoSize(player, width, height);
        }
        DeviceMediaStore.add(file, duration);
        print("pushed " + file);
        return file;
    }

    /** Clicks the view showing that text in the activity on top (the exact text first, else one containing it). */
    public void tap(String text) {
        View view = null;
        // Up to 20 tries, settling between them, so a view that appears after async work is still
        // found. An exact match is preferred over one that only contains the text.
        for (int i = 0; view == null && i < 20; i++) {
            View root = stack.peek().getWindow().getDecorView();
            view = find(root, text, true);
            view = view != null ? view : find(root, text, false);
            if (view == null) {
                settle();
            }
        }
        if (view == null) {
            throw new IllegalStateException("no view shows " + text);
        }
        view.performClick();
    }

    /**
     * Depth-first in child order, visiting each view before its children, so the first shown
     * TextView that matches wins. Hidden views are skipped, but their children are still searched.
     */
    private static View find(View view, String text, boolean exact) {
        if (view instanceof TextView && view.isShown()) {
            String shown = String.valueOf(((TextView) view).getText());
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper and background work until nothing moves: activities started, finished, prompts answered. */
    public void settle() {
        // Only 8 quiet rounds in a row, each followed by a 15 ms sleep, end the loop. Any movement
        // or a running permission thread resets the count.
        for (int quiet = 0; quiet < 8; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit "|" makes both run every round even when activities were
            // started.
            boolean moved = startActivities() | finishActivities();
            List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            // Only notifications after the ones already printed; Math.min keeps the start in range
            // if the list got shorter.
            for (Notification notification : shown.subList(Math.min(notified, shown.size()), shown.size())) {
                print("notification " + notification.extras.get(Notification.EXTRA_TITLE) + ": " + notification.extras.get(Notification.EXTRA_TEXT));
            }
            notified = shown.size();
            if (ShadowToast.getLatestToast() != toast && ShadowToast.getLatestToast() != null) {
                toast = ShadowToast.getLatestToast();
                print("toast " + ShadowToast.getTextOfLatestToast());
            }
            if (moved || permissionRequestRunning()) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** AndPermission starts its prompt from a thread of its own. */
    private static boolean permissionRequestRunning() {
        // Looks through every live thread for a runnable thread of that class.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("com.yanzhenjie.permission.bridge.RequestExecutor")
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private boolean startActivities() {
        boolean moved = false;
        ShadowActivity.IntentForResult started;
        // Permission-request intents count as movement but are skipped; their prompt is answered
        // below, from the new activity's last requested permission.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            moved = true;
            Intent intent = started.intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue;
            } else if (intent.getComponent() == null) {
                print("activity " + intent.getAction() + " " + intent.getData());
                continue;
            }
            Activity next;
            try {
                next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            print("activity " + next.getClass().getSimpleName());
            stack.push(next);
            requestCodes.put(next, started.requestCode);
            ShadowActivity.PermissionsRequest prompt = shadowOf(next).getLastRequestedPermission();
            if (prompt != null) {
                int[] results = new int[prompt.requestedPermissions.length];
                // Every requested permission gets the same answer, according to deny.
                java.util.Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
                if (!deny) {
                    // Granting on the application as well lets later permission checks succeed.
                    shadowOf(app).grantPermissions(prompt.requestedPermissions);
                }
                print("permission " + (deny ? "denied " : "granted ") + String.join(",", prompt.requestedPermissions));
                next.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
            }
        }
        return moved;
    }

    private boolean finishActivities() {
        boolean moved = false;
        // Pops only while the top is finishing and is not the host activity.
        while (stack.size() > 1 && stack.peek().isFinishing()) {
            moved = true;
            Activity done = stack.pop();
            int requestCode = requestCodes.remove(done);
            // The result goes to the activity now on top, and only for activities started with a
            // non-negative request code.
            if (requestCode >= 0) {
                shadowOf(stack.peek()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
        }
        return moved;
    }
}
