/*
 * Connects two Flutter method channels to native Android screens, device details and a session id.
 * The constructor opens both channels on the given messenger and registers this one handler on
 * each, so onMethodCall sees calls from either channel and dispatches on the method name alone.
 * Most names start an activity through the held FlutterActivity, passing a tool id, a number and
 * the call's string argument. getPhoneBaseInfo is the only case that replies with result.success,
 * unknown names get notImplemented, and the remaining cases return without answering.
 */
package app.calratro;

import android.provider.Settings;

import com.evrovex.puzzle.FeedbackActivity;
import com.evrovex.puzzle.RouterActivity;
import com.evrovex.puzzle.WebViewActivity;
import com.evrovex.puzzle.ui.activity.editor.TemplateEditorActivity;

import editor.EditorDefaults.Session;
import editor.EditorDefaults.ToolIds;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.MarketHelper;
import util.AppChannel;

public final class PuzzleChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Both channels share this handler and the same switch in onMethodCall, so a name such as
     * getPhoneBaseInfo gets the same answer whichever channel it arrives on.
     */
    public final MethodChannel editChannel;
    public final MethodChannel baseInfoChannel;

    public final FlutterActivity activity;

    public PuzzleChannelHandler(BinaryMessenger messenger, FlutterActivity activity) {
        super();
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.editChannel = new MethodChannel(messenger, "com.flutter.puzzle/edit.jumpto");
        this.baseInfoChannel = new MethodChannel(messenger, "com.flutter.puzzle/phone.baseInfo");
        this.editChannel.setMethodCallHandler(this);
        this.baseInfoChannel.setMethodCallHandler(this);
    }

    /**
     * Reads ANDROID_ID through the activity's content resolver; the null check throws if the
     * setting comes back null rather than handing null to the Flutter side.
     */
    public final String getAndroidId() {
        String androidId = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intrinsics.checkNotNullExpressionValue(androidId, "getString(activity.conte\u2026ttings.Secure.ANDROID_ID)");
        return androidId;
    }

    public final String getStoreChannel() {
        return AppChannel.INSTANCE.getChannel(this.activity);
    }

    /**
     * Only a String argument passes through; null or any other type, such as a map or the number
     * 42, becomes an empty string, so the open...Page methods still start their screen, with "" as
     * the argument.
     */
    public final String getStringArgument(MethodCall call) {
        Object arguments = call.arguments;
        String text = arguments instanceof String ? (String) arguments : null;
        if (text == null) {
            return "";
        }
        return text;
    }

    public final void openTemplateEditor(MethodCall call, MethodChannel.Result result) {
        TemplateEditorActivity.Companion.start(this.activity);
    }

    /**
     * The five RouterActivity starters differ only in the tool id and the number passed: 1 here, 9
     * for free puzzle and template, 12 for long figure and lines; none of them uses result, so the
     * Dart caller gets no reply.
     */
    public final void openEditImagePage(MethodCall call, MethodChannel.Result result) {
        RouterActivity.Companion.start(this.activity, ToolIds.Companion.getPhotoEditTool(), 1, getStringArgument(call));
    }

    public final void openFreePuzzlePage(MethodCall call, MethodChannel.Result result) {
        RouterActivity.Companion.start(this.activity, ToolIds.Companion.getLayoutPuzzleTool(), 9, getStringArgument(call));
    }

    public final void openLongFigurePage(MethodCall call, MethodChannel.Result result) {
        RouterActivity.Companion.start(this.activity, ToolIds.Companion.getLongStitchTool(), 12, getStringArgument(call));
    }

    public final void openLinesPage(MethodCall call, MethodChannel.Result result) {
        RouterActivity.Companion.start(this.activity, ToolIds.Companion.getMovieLinesTool(), 12, getStringArgument(call));
    }

    public final void openTemplatePage(MethodCall call, MethodChannel.Result result) {
        RouterActivity.Companion.start(this.activity, ToolIds.Companion.getTemplateTool(), 9, getStringArgument(call));
    }

    /**
     * Expects a JSON object string with "title" and "url" keys; a blank argument is skipped, and
     * malformed JSON or a missing key throws inside the try, is printed, and no page opens.
     */
    public final void openWebViewPage(MethodCall call) {
        String stringArgument = getStringArgument(call);
        if (!StringsKt.isBlank(stringArgument)) {
            try {
                JSONObject json = new JSONObject(stringArgument);
                String title = json.getString("title");
                String url = json.getString("url");
                WebViewActivity.start(this.activity, url, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "jumpToEditImagePage":
                    openEditImagePage(call, result);
                    return;
                case "setPhoneUUIDInfo": {
                    String uuid;
                    try {
                        // call.arguments must be a JSON string with a "UUID" key; null arguments
                        // fail on toString, and bad JSON or a missing key is wrapped and thrown
                        // out of onMethodCall, leaving the session id unchanged.
                        uuid = new JSONObject(call.arguments.toString()).getString("UUID");
                    } catch (JSONException e) {
                        // onMethodCall cannot declare checked exceptions
                        throw new RuntimeException(e);
                    }
                    Intrinsics.checkNotNullExpressionValue(uuid, "JSONObject(call.argument\u2026ring()).getString(\"UUID\")");
                    // The stored id is read back when jumpToFeedbackPage opens FeedbackActivity,
                    // so setPhoneUUIDInfo has to arrive first for the feedback page to receive it.
                    Session.INSTANCE.setSessionId(uuid);
                    return;
                }
                case "getPhoneBaseInfo":
                    // Replies with a two-entry map, keys androidId and storeChn, built from
                    // getAndroidId and getStoreChannel.
                    result.success(MapsKt.mapOf(TuplesKt.to("androidId", getAndroidId()), TuplesKt.to("storeChn", getStoreChannel())));
                    return;
                case "jumpToLongFigurePage":
                    openLongFigurePage(call, result);
                    return;
                case "jumpToLinesPage":
                    openLinesPage(call, result);
                    return;
                case "jumpToTemplatePage":
                    openTemplatePage(call, result);
                    return;
                case "jumpToFreePuzzlePage":
                    openFreePuzzlePage(call, result);
                    return;
                case "jumpToAddQQGroup":
                    MarketHelper.INSTANCE.joinQqGroup(this.activity);
                    return;
                case "jumpToWebViewPage":
                    openWebViewPage(call);
                    return;
                case "jumpToBackDeskTop":
                    // moveTaskToBack(true) sends the whole task to the background without
                    // finishing the activity.
                    this.activity.moveTaskToBack(true);
                    return;
                case "jumpToCreateTemplatePage":
                    openTemplateEditor(call, result);
                    return;
                case "jumpToFeedbackPage":
                    FeedbackActivity.start(this.activity, "https://support.qq.com/product/YOUR_PRODUCT_ID", "反馈与建议", Session.INSTANCE.getSessionId());
                    return;
            }
        }
        // Reached for a null method name or any name no case matched; every matched case returns
        // before this line.
        result.notImplemented();
    }
}
