/*
 * Robolectric tests that drive the app from launch through a Starter fed text steps. The steps are
 * "call <method> [json]", answered like a Flutter method channel, then "pick" with comma-separated
 * paths, "tap", "page" with JSON, and "back". Each test starts from the @Before launch, which
 * points ApiClient at a local ResourceServer and requires MainActivity first. photo writes grey
 * PNGs for the picks, and the checks read the top activity's intent extras, views, drawn pixels or
 * the Starter's log. Tests cover device info, side screens, system hand-offs, editor modes,
 * material pages and template download.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.evrovex.puzzle.FeedbackActivity;
import com.evrovex.puzzle.MainActivity;
import com.evrovex.puzzle.RouterActivity;
import com.evrovex.puzzle.WebViewActivity;
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity;
import com.evrovex.puzzle.ui.activity.editor.TemplateEditorActivity;
import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;

import editor.EditorDefaults;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import net.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import resourceserver.ResourceServer;

/** The program's start path, driven as the start command drives it. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {
    /**
     * The Starter prints into this buffer with autoflush, so tests can search log.toString() for
     * what it did, such as "gallery asked for".
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private Starter starter;

    @Before
    public void launch() throws IOException {
        // The server's base URL is set before launch so the first screen's requests already go to
        // it.
        ApiClient.setBaseUrl(ResourceServer.start());
        starter = new Starter(new PrintStream(log, true));
        assertTrue(starter.launch() instanceof MainActivity);
    }

    /**
     * Writes a solid grey PNG of the given size to the app cache and returns its path for a "pick"
     * step; the 60×80 photos share a size and the 90×40 one does not.
     */
    private String photo(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The colour the editor's canvas shows at its centre, where the photo sits. */
    private int centreOfCanvas() {
        // The view is drawn into a new bitmap of its own size, so the tests that call this carry
        // the NATIVE graphics mode.
        View editor = starter.top().findViewById(R.id.puzzleEditor);
        Bitmap drawn = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(drawn));
        return drawn.getPixel(editor.getWidth() / 2, editor.getHeight() / 2);
    }

    /**
     * -1 means the top activity's intent has no KEY_FUNC_TYPE.
     */
    private int funcTypeOfTop() {
        return starter.top().getIntent().getIntExtra("KEY_FUNC_TYPE", -1);
    }

    @Test
    public void baseInfoAndSessionId() throws IOException {
        // ANDROID_ID is set before the call so its value can be found in the reply map.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        starter.step("call getPhoneBaseInfo");
        Map<?, ?> info = (Map<?, ?>) starter.lastReply;
        assertEquals("a1b2c3", info.get("androidId"));
        assertEquals("official", info.get("storeChn"));

        starter.step("call setPhoneUUIDInfo {\"UUID\":\"user-4711\"}");
        assertEquals("user-4711", EditorDefaults.Session.INSTANCE.getSessionId());
        // Malformed JSON makes the step throw a RuntimeException, and the session id keeps its
        // earlier value.
        try {
            starter.step("call setPhoneUUIDInfo {UUID");
            throw new AssertionError("bad JSON was accepted");
        } catch (RuntimeException expected) {
            assertEquals("user-4711", EditorDefaults.Session.INSTANCE.getSessionId());
        }
        // A method name with no handler replies "notImplemented".
        starter.step("call noSuchMethod");
        assertEquals("notImplemented", starter.lastReply);
    }

    @Test
    public void sideScreensAndSystemHandOffs() throws IOException {
        // Neither a call with no arguments nor one with broken JSON opens the web page, and
        // neither throws, so MainActivity stays on top.
        starter.step("call jumpToWebViewPage");
        starter.step("call jumpToWebViewPage {title");
        assertTrue(starter.top() instanceof MainActivity);
        starter.step("call jumpToWebViewPage {\"title\":\"帮助\",\"url\":\"https://example.org/help\"}");
        Activity page = starter.top();
        assertTrue(page instanceof WebViewActivity);
        assertEquals("帮助", ((TextView) page.findViewById(R.id.tvTitleName)).getText().toString());

        // The id set here reaches the feedback page as its KEY_USER_ID extra.
        starter.step("call setPhoneUUIDInfo {\"UUID\":\"user-4711\"}");
        starter.step("call jumpToFeedbackPage");
        assertTrue(starter.top() instanceof FeedbackActivity);
        assertEquals("user-4711", starter.top().getIntent().getStringExtra("KEY_USER_ID"));

        starter.step("call jumpToCreateTemplatePage");
        assertTrue(starter.top() instanceof TemplateEditorActivity);

        // starter.external collects intents sent outside the app; the QQ group step sends an
        // mqqopensdkapi: link, and the desktop step moves the task to the back.
        starter.step("call jumpToAddQQGroup");
        assertTrue(starter.external.get(0).getDataString().startsWith("mqqopensdkapi://"));
        starter.step("call jumpToBackDeskTop");
        assertTrue(starter.isTaskMovedToBack());

        // A file input with no accept attribute: the platform passes one empty type.
        WebView web = page.findViewById(R.id.webView);
        // page is the WebViewActivity opened above, so its WebView's chrome client gets the file
        // chooser request.
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{""}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        starter.settle();
        Intent chooser = starter.external.get(starter.external.size() - 1);
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoEditOpensWithItsMaterial() throws IOException {
        String a = photo("a.png", 60, 80);
        // With no material data, the picked photo opens the editor in photo edit mode with
        // material type 0.
        starter.step("call jumpToEditImagePage");
        starter.step("pick " + a);
        assertTrue(starter.top() instanceof PuzzleEditorActivity);
        assertEquals(EditorDefaults.ToolIds.photoEditTool, funcTypeOfTop());
        assertEquals(0, starter.top().getIntent().getIntExtra("KEY_MATERIAL_TYPE", -1));

        // stickerData gives material type 1 with its brandId as KEY_MATERIAL_ID, and filterData
        // gives type 2.
        starter.step("call jumpToEditImagePage {\"stickerData\":{\"brandId\":\"b1\"}}");
        starter.step("pick " + a);
        assertEquals(1, starter.top().getIntent().getIntExtra("KEY_MATERIAL_TYPE", -1));
        assertEquals("b1", starter.top().getIntent().getStringExtra("KEY_MATERIAL_ID"));

        starter.step("call jumpToEditImagePage {\"filterData\":{\"filterId\":\"f1\"}}");
        starter.step("pick " + a);
        assertEquals(2, starter.top().getIntent().getIntExtra("KEY_MATERIAL_TYPE", -1));
        // Grey through the warm LUT (FFE0B0): red stays, blue drops.
        int shown = centreOfCanvas();
        assertEquals(Color.red(Color.GRAY), Color.red(shown), 8);
        // Color.GRAY is 0xFF888888, so red should stay 136 and blue fall to 136 × 176 / 255 = 93,
        // within 8.
        assertEquals(Color.blue(Color.GRAY) * 0xB0 / 0xFF, Color.blue(shown), 8);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreMaterialPagesHandTheirMaterialToTheEditor() throws IOException {
        starter.step("call jumpToEditImagePage");
        starter.step("pick " + photo("a.png", 60, 80));
        PuzzleEditorActivity editor = (PuzzleEditorActivity) starter.top();
        // The sticker panel's "more" opens a FlutterActivity on the cached sticker_engine; its
        // page reply brings the same editor back with pager item 1, the b2 brand.
        starter.step("tap " + editor.getString(R.string.sticker));
        starter.step("tap moreId");
        assertSame(FlutterEngineCache.getInstance().get("sticker_engine"), ((FlutterActivity) starter.top()).getFlutterEngine());
        starter.step("page {\"stickerData\":{\"brandId\":\"b2\"}}");
        assertSame(editor, starter.top());
        assertEquals(1, ((ViewPager2) editor.findViewById(R.id.viewPagerId)).getCurrentItem());

        starter.step("tap " + editor.getString(R.string.photo_filter));
        starter.step("tap moreLayout");
        assertSame(FlutterEngineCache.getInstance().get("filter_engine"), ((FlutterActivity) starter.top()).getFlutterEngine());
        starter.step("page {\"filterData\":{\"filterId\":\"f2\"}}");
        assertSame(editor, starter.top());
        // After the filter page's reply, the intensity bar is at 100 and the filter shows on the
        // canvas.
        assertEquals(100, ((IndicatorSeekBar) editor.findViewById(R.id.seekbarFilterIntensity)).getProgress());
        // Grey through the cool LUT (D0DDF8): red drops most.
        assertEquals(Color.red(Color.GRAY) * 0xD0 / 0xFF, Color.red(centreOfCanvas()), 8);

        // The first template reply opens a new editor in template mode with t2; a second "more"
        // from that editor changes its template to t3 in the same activity.
        starter.step("tap " + editor.getString(R.string.template));
        starter.step("tap tvMore");
        assertSame(FlutterEngineCache.getInstance().get("template_engine"), ((FlutterActivity) starter.top()).getFlutterEngine());
        starter.step("page {\"templateData\":{\"templateId\":\"t2\"}}");
        PuzzleEditorActivity template = (PuzzleEditorActivity) starter.top();
        assertNotSame(editor, template);
        assertEquals(EditorDefaults.ToolIds.templateTool, funcTypeOfTop());
        assertEquals("t2", template.viewModel.getTemplate().getId());
        starter.step("tap tvMore");
        starter.step("page {\"templateData\":{\"templateId\":\"t3\"}}");
        assertSame(template, starter.top());
        assertEquals("t3", template.viewModel.getTemplate().getId());
    }

    @Test
    public void puzzlesAndStitchesOpenTheirModes() throws IOException {
        String a = photo("a.png", 60, 80);
        String b = photo("b.png", 60, 80);
        String wide = photo("wide.png", 90, 40);
        starter.step("call jumpToFreePuzzlePage");
        starter.step("pick " + a + "," + b);
        assertEquals(EditorDefaults.ToolIds.layoutPuzzleTool, funcTypeOfTop());

        starter.step("call jumpToLongFigurePage");
        starter.step("pick " + a + "," + wide);
        assertEquals(EditorDefaults.ToolIds.longStitchTool, funcTypeOfTop());

        starter.step("call jumpToLinesPage");
        starter.step("pick " + a + "," + b);
        assertEquals(EditorDefaults.ToolIds.movieLinesTool, funcTypeOfTop());

        // Photos of different sizes cannot make lines: a confirm falls back to the long stitch.
        starter.step("call jumpToLinesPage");
        starter.step("pick " + a + "," + wide);
        // The confirm text comes from the app's resources; tapping it opens the long stitch.
        starter.step("tap " + RuntimeEnvironment.getApplication().getString(R.string.confirm));
        assertEquals(EditorDefaults.ToolIds.longStitchTool, funcTypeOfTop());
    }

    @Test
    public void emptyPickKeepsTheRouterAndBackLeavesIt() throws IOException {
        // An empty pick, like "back" from the picker, leaves RouterActivity on top and opens no
        // editor.
        starter.step("call jumpToFreePuzzlePage");
        starter.step("pick");
        assertTrue(starter.top() instanceof RouterActivity);
        starter.step("call jumpToLongFigurePage");
        starter.step("back");
        assertTrue(starter.top() instanceof RouterActivity);
    }

    @Test
    public void templatePageDownloadsThenPicksItsPhotoCount() throws IOException {
        String a = photo("a.png", 60, 80);
        String b = photo("b.png", 60, 80);
        // The template is fetched before the gallery is asked for, and the pick of two photos then
        // opens the editor with KEY_TEMPLATE_ID t1.
        starter.step("call jumpToTemplatePage {\"templateData\":{\"templateId\":\"t1\"}}");
        assertTrue(log.toString().contains("gallery asked for"));
        starter.step("pick " + a + "," + b);
        assertEquals(EditorDefaults.ToolIds.templateTool, funcTypeOfTop());
        assertEquals("t1", starter.top().getIntent().getStringExtra("KEY_TEMPLATE_ID"));

        // For an unknown template id a PuzzleEditorActivity stays on top, and the log has no
        // "gallery asked for" after the last jumpToTemplatePage entry.
        starter.step("call jumpToTemplatePage {\"templateData\":{\"templateId\":\"missing\"}}");
        assertTrue(starter.top() instanceof PuzzleEditorActivity);
        assertTrue(log.toString().lastIndexOf("gallery asked for") < log.toString().lastIndexOf("jumpToTemplatePage"));
    }
}
