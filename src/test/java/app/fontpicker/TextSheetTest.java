/*
 * Builds a CustomTextFragment whose callbacks each record a line into calls, shows it in a
 * PanelHost and drives its pages: the font list loaded from the stub server, the style page and
 * the spacing page. Further tests apply a text model's values, hide and show the sheet, recreate
 * the host, and make the list load or a font download fail. Each test checks the recorded lines,
 * the views' selected state and text colours, or the status layer.
 */
package app.fontpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter.FontAdapter;

import com.evrovex.puzzle.model.ColorModel;
import com.evrovex.puzzle.model.Font;
import com.evrovex.puzzle.model.editor.TextWidgetModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import net.api.ApiClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import resourceserver.ResourceServer;
import panels.PanelHost;

/** The text sheet in an editor-like host, its pages fed by the stub resource server. */
@RunWith(RobolectricTestRunner.class)
public class TextSheetTest {
    /**
     * Text colours the spacing page gives the chosen option and the others.
     */
    private static final int PURPLE = 0xFF936AE7, GREY = 0xFF989898;
    private static String server;
    private final List<String> calls = new ArrayList<>();
    private PanelHost host;
    private CustomTextFragment sheet;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ResourceServer.start();
    }

    @Before
    public void setUp() {
        // Each test starts pointed at the stub server with a new host; a test can still change the
        // base URL before its first page call, because the sheet is built only then.
        ApiClient.setBaseUrl(server);
        host = new PanelHost();
    }

    private void show() {
        sheet = new CustomTextFragment.Builder()
                .setFontCallback(record("font")).setColorCallback(record("color"))
                .onStrokeToggle(record0("strokeToggle")).setClearStrokeCallback(record0("clearStroke"))
                .onShadowToggle(record0("shadowToggle")).onShadowOff(record0("shadowOff"))
                .onBoldToggle(record0("bold")).setOpacityCallback(record("opacity"))
                .setLetterSpacingCallback(record("letterSpacing")).setHeightCallback(record("lineSpacing"))
                .onArrangementChanged(record("arrangement")).onAlignmentChanged(record("alignment"))
                .show(host.activity.getSupportFragmentManager(), host.containerId, host.sheet);
        host.layout();
    }

    private Function1<Object, Unit> record(String name) {
        return value -> {
            // Fonts are recorded by id and colours by their colour string, anything else as it is,
            // so a float progress shows as 40.0.
            Object shown = value instanceof Font ? ((Font) value).getId() : value instanceof ColorModel ? ((ColorModel) value).getColor() : value;
            calls.add(name + " " + shown);
            return Unit.INSTANCE;
        };
    }

    private Function0<Unit> record0(String name) {
        return () -> {
            calls.add(name);
            return Unit.INSTANCE;
        };
    }

    private View page(int index) {
        // The sheet is built on the first page request.
        if (sheet == null) show();
        ((ViewPager2) host.activity.findViewById(R.id.viewPager)).setCurrentItem(index, false);
        host.layout();
        return sheet.fragments.get(index).requireView();
    }

    private RecyclerView fontList() {
        return page(0).findViewById(R.id.rvFontList);
    }

    @Test
    public void fontPageListsServerFontsAndPickDownloadsAndReportsTheFont() {
        // The font list loads asynchronously; the stub server serves two fonts.
        host.waitUntil(() -> fontList().getAdapter().getItemCount() == 2);
        FontAdapter adapter = (FontAdapter) fontList().getAdapter();
        assertEquals("DejaVu Serif", adapter.getItems().get(1).getName());
        host.click(fontList(), 1);
        // The test waits for the font callback and then finds the picked font's file on disk.
        host.waitUntil(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("font fo2"), calls);
        assertTrue(adapter.getItems().get(1).getFontFile(host.activity).exists());
    }

    @Test
    public void stylePagePicksColourStrokeShadowBoldAndOpacity() {
        View style = page(1);
        // Taps the third colour swatch.
        host.click(style.findViewById(R.id.rvTextColor), 2);
        style.findViewById(R.id.tvStroke).performClick();
        // A second tap on stroke while it is on reports clearStroke instead of another toggle.
        style.findViewById(R.id.tvStroke).performClick();
        style.findViewById(R.id.tvShadow).performClick();
        style.findViewById(R.id.tvBold).performClick();
        ((IndicatorSeekBar) style.findViewById(R.id.sbTextOpacity)).setProgress(40f);
        // Each control fires its own callback once, in tap order.
        assertEquals(Arrays.asList("color #B5B5BF", "strokeToggle", "clearStroke", "shadowToggle", "bold", "opacity 40.0"), calls);
    }

    @Test
    public void spacingPageSetsSpacingArrangementAndAlignment() {
        View spacing = page(2);
        ((IndicatorSeekBar) spacing.findViewById(R.id.seekBarLetterSpacing)).setProgress(30f);
        ((IndicatorSeekBar) spacing.findViewById(R.id.seekBarLineSpacing)).setProgress(12f);
        spacing.findViewById(R.id.tvVertical).performClick();
        spacing.findViewById(R.id.tvRight).performClick();
        host.layout();
        // Vertical arrangement reports 2 and right alignment 3.
        assertEquals(Arrays.asList("letterSpacing 30.0", "lineSpacing 12.0", "arrangement 2", "alignment 3"), calls);
        assertEquals(PURPLE, ((TextView) spacing.findViewById(R.id.tvRight)).getCurrentTextColor());
        assertEquals(PURPLE, ((TextView) spacing.findViewById(R.id.tvVertical)).getCurrentTextColor());
        // Only the chosen options turn purple; left stays grey.
        assertEquals(GREY, ((TextView) spacing.findViewById(R.id.tvLeft)).getCurrentTextColor());
    }

    @Test
    public void sheetShowsHidesAndShowsATextModelsValues() {
        View style = page(1);
        View spacing = page(2);
        TextWidgetModel model = new TextWidgetModel();
        model.setColor("#B5B5BF");
        model.setShowTextStroke(true);
        model.setBold(true);
        // Alpha 0.35 must show as opacity progress 35.
        model.setAlpha(0.35f);
        model.setLetterSpacing(20f);
        model.setArrangement(2);
        model.setAlignment(2);
        sheet.showSheet();
        sheet.applyTextModel(model);
        host.layout();
        // showSheet expands the sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.getState());
        // Stroke and bold come from the model; shadow stays off because the model does not set it.
        assertTrue(style.findViewById(R.id.tvStroke).isSelected() && style.findViewById(R.id.tvBold).isSelected());
        assertFalse(style.findViewById(R.id.tvShadow).isSelected());
        assertEquals(35, ((IndicatorSeekBar) style.findViewById(R.id.sbTextOpacity)).getProgress());
        assertEquals(20, ((IndicatorSeekBar) spacing.findViewById(R.id.seekBarLetterSpacing)).getProgress());
        // Alignment 2 marks the centre option.
        assertEquals(PURPLE, ((TextView) spacing.findViewById(R.id.tvCenter)).getCurrentTextColor());

        // Dismissing hides both the bottom sheet and the fragment; showing again reverses both.
        sheet.dismissSheet();
        host.layout();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.behavior.getState());
        assertTrue(sheet.isHidden());
        sheet.showSheet();
        host.layout();
        assertFalse(sheet.isHidden());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.getState());
    }

    @Test
    public void recreatedScreenHoldsOnlyTheSheetItsHostBuildsAgain() {
        show();
        host = host.recreate();
        show();
        // After recreate, the fragment restored from the old screen must not remain: the host
        // holds just the sheet built again.
        assertEquals(Arrays.asList(sheet), host.panels());
    }

    @Test
    public void failedFontListShowsErrorWithReload() {
        // Port 1 on the loopback address has no server, so the font list load fails.
        ApiClient.setBaseUrl("http://127.0.0.1:1/");
        host.waitUntil(() -> statusShows(fontList(), R.string.status_error));
        ViewGroup status = statusView(fontList());
        // Child 2 of the status layer is the error text; tapping it reloads, which shows child 0,
        // the loading spinner.
        status.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, status.getChildAt(0).getVisibility());
    }

    @Test
    public void textModelFontIsSelectedOrNone() {
        host.waitUntil(() -> fontList().getAdapter().getItemCount() == 2);
        FontAdapter adapter = (FontAdapter) fontList().getAdapter();
        TextWidgetModel model = new TextWidgetModel();
        // A model font equal to the downloaded file's path selects that font's row; an unknown
        // path clears the selection.
        model.setFont(adapter.getItems().get(1).getFontFile(host.activity).getPath());
        sheet.applyTextModel(model);
        host.layout();
        assertTrue(fontList().findViewHolderForAdapterPosition(1).itemView.isSelected());
        model.setFont("/fonts/unknown");
        sheet.applyTextModel(model);
        host.layout();
        assertFalse(fontList().findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    @Test
    public void failedFontDownloadReportsNothingAndTellsTheUser() {
        host.waitUntil(() -> fontList().getAdapter().getItemCount() == 2);
        Font unknown = new Font();
        unknown.setId("nope");
        ((FontListFragment) sheet.fragments.get(0)).getFontPresenter().selectFont(unknown);
        host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(host.activity.getString(R.string.font_download_failed)));
        // A failed download reports no font and leaves no file.
        assertTrue(calls.isEmpty());
        assertFalse(unknown.getFontFile(host.activity).exists());
    }

    private static ViewGroup statusView(View anchor) {
        // Relies on StatusView.attach: the anchor's parent is the holder, whose child 1 is the
        // status layer.
        return (ViewGroup) ((ViewGroup) anchor.getParent()).getChildAt(1);
    }

    private static boolean statusShows(View anchor, int text) {
        TextView error = (TextView) statusView(anchor).getChildAt(2);
        return error.getVisibility() == View.VISIBLE && error.getText().toString().equals(anchor.getContext().getString(text));
    }
}
