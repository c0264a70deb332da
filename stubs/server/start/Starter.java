// Stand-in for the world outside the app when it is started under Robolectric: the Dart side of the
// Flutter pages, the system gallery and the user's taps. It starts the launcher activity, follows
// every activity the app starts, answers what the outside world answers, prints what happens and
// writes a PNG of the screen.
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public final class Starter {
    public static final String EDIT_CHANNEL = "com.flutter.puzzle/edit.jumpto";
    public static final String BASE_INFO_CHANNEL = "com.flutter.puzzle/phone.baseInfo";
    public static final String MATERIAL_CHANNEL = "com.flutter.puzzle/material.jumpto";

    private final PrintStream out;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Intents the app handed to the system (links, market, chooser): not app screens. */
    public final List<Intent> external = new ArrayList<>();
    /** The last pick the app asked the gallery for, and the screen that asked. */
    private Intent pendingPick;
    private Activity pickRequester;
    /** What the last channel call answered: the value, "error: …" or "notImplemented". */
    public Object lastReply;

    public Starter(PrintStream out) {
        this.out = out;
    }

    /** Starts the launcher activity named in the manifest, as the system does, on a device with an id. */
    public Activity launch() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher);
        settle();
        return top();
    }

    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Runs one step: call, page, pick (no files: an empty selection), back, tap, shot. */
    public void step(String line) throws IOException {
        // A person or a page takes a moment between two actions.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : null;
        switch (words[0]) {
            case "call": {
                String[] call = rest.split(" ", 2);
                String channel = call[0].equals("getPhoneBaseInfo") ? BASE_INFO_CHANNEL : EDIT_CHANNEL;
                send(screens.get(0).get(), channel, call[0], call.length > 1 ? call[1] : null);
                break;
            }
            case "page":
                send(top(), MATERIAL_CHANNEL, "nativeCallBackMethod", rest);
                break;
            case "pick":
                answerPick(rest == null ? "" : rest);
                break;
            case "back":
                answerPick(null);
                break;
            case "tap":
                tap(rest);
                break;
            case "shot":
                shot(new File(rest));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
    }

    /** The Dart side of a Flutter page sends a method call on a channel of that page's engine. */
    public void send(Activity page, String channel, String method, Object argument) throws IOException {
        storeFilter(argument);
        out.println("> " + channel + " " + method + (argument == null ? "" : " " + argument));
        ((FlutterActivity) page).getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, argument), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                lastReply = result;
                out.println("< success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                lastReply = "error: " + errorCode;
                out.println("< error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                lastReply = "notImplemented";
                out.println("< notImplemented");
            }
        });
    }

    /**
     * A Flutter material page has the filter's LUT downloaded into its documents folder
     * (app_flutter) before it hands the filter's id over, as the resource server describes it.
     */
    private void storeFilter(Object argument) throws IOException {
        String filterId;
        try {
            filterId = new JSONObject(String.valueOf(argument)).getJSONObject("filterData").getString("filterId");
        } catch (JSONException e) {
            return;
        }
        HttpURLConnection info = (HttpURLConnection) new URL(ApiClient.getBaseUrl() + "res/filter/info").openConnection();
        info.setDoOutput(true);
        info.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = info.getOutputStream()) {
            body.write(new JSONObject().put("filterId", filterId).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String lut;
        try (InputStream reply = info.getInputStream()) {
            lut = new JSONObject(new String(reply.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("resImg");
        } catch (JSONException e) {
            return;
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir().getParent(), "app_flutter/resourceFile/filter/" + filterId);
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(lut).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The gallery answers the last pick with these files (comma-separated), or cancels it on null. */
    public void answerPick(String files) {
        if (pendingPick == null) {
            throw new IllegalStateException("no pick is open");
        }
        Intent data = null;
        int result = Activity.RESULT_CANCELED;
        if (files != null) {
            result = Activity.RESULT_OK;
            data = new Intent();
            String[] paths = files.isEmpty() ? new String[0] : files.split(",");
            ClipData clip = null;
            for (String path : paths) {
                Uri uri = Uri.fromFile(new File(path.trim()));
                if (clip == null) {
                    clip = ClipData.newRawUri("images", uri);
                    data.setData(uri);
                } else {
                    clip.addItem(new ClipData.Item(uri));
                }
            }
            data.setClipData(clip);
        }
        out.println("gallery answers " + (files == null ? "back" : "[" + files + "]"));
        Intent pick = pendingPick;
        pendingPick = null;
        Shadows.shadowOf(pickRequester).receiveResult(pick, result, data);
    }

    /**
     * Taps the view with that id on the top screen, else the shown view with that text on a shown
     * dialog or the top screen (a label taps the control that holds it).
     */
    public void tap(String name) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null) {
            view = withText((dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView(), name);
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + activity.getClass().getSimpleName());
        }
        out.println("tap " + name);
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the top screen at 540×960 into a PNG. */
    public void shot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 540, 960);
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("screen written to " + file);
    }

    /** Runs the main looper and opens what the app started, until nothing more happens. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                if (!waitForBackgroundWork()) {
                    break;
                }
                continue;
            }
            open(next);
        }
        Activity top = top();
        if (top != null) {
            out.println("screen: " + top.getClass().getSimpleName() + title(top) + (isTaskMovedToBack() ? " (task moved to back)" : ""));
        }
    }

    public boolean isTaskMovedToBack() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (Shadows.shadowOf(screen.get()).isTaskMovedToBack()) {
                return true;
            }
        }
        return false;
    }

    private boolean waitForBackgroundWork() {
        // Network and file work runs off the main thread and posts back; give it a moment.
        for (int i = 0; i < 60; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            if (!Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                return true;
            }
        }
        return false;
    }

    private void open(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
            pendingPick = intent;
            pickRequester = top();
            out.println("gallery asked for " + intent.getType() + (intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false) ? " (several)" : ""));
            return;
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            external.add(intent);
            out.println("handed to the system: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : ""));
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, intent).setup());
            out.println("started " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String title(Activity activity) {
        int id = activity.getResources().getIdentifier("tvTitleName", "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        return view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    }
}
