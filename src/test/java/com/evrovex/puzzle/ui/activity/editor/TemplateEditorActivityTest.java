/*
 * Drives the template maker activity under Robolectric with native graphics on a 400x800dp screen.
 * Before each test a stub resource server is started and the maker is launched from a plain host
 * activity, then the test waits until the editor reports a valid template size. Tests add photos,
 * stickers, text and backgrounds through the real buttons and sheets, answering photo pickers with
 * ClipData built from small PNG files. They check layer order and locking through the floating
 * bar, the exported image and data, saving to the server with uploads that download back byte for
 * byte, and the message shown when the server can't be reached.
 */
package com.evrovex.puzzle.ui.activity.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.download.DownloadHelper;
import app.fontpicker.CustomTextFragment;
import app.repository.ResRepository;
import app.sheet.BackgroundSheetFragment;
import app.widget.InteractiveWidget;

import com.evrovex.puzzle.helper.net.dto.TemplateDataDto;
import com.evrovex.puzzle.helper.net.dto.TemplateListDto;
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel;
import com.evrovex.puzzle.model.editor.ImageWidgetModel;
import com.evrovex.puzzle.model.editor.StickerWidgetModel;
import com.evrovex.puzzle.model.editor.TemplateModel;
import com.evrovex.puzzle.model.editor.TextWidgetModel;
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;
import com.evrovex.puzzle.widget.puzzle.TemplateEditorView;
import com.google.gson.Gson;
import com.kuxin.pintushouzhang.R;

import editor.EditorDefaults;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import net.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import resourceserver.ResourceServer;
import ui.sticker.StickerSheetFragment;

/** The template maker as started by jumpToCreateTemplatePage, fed by the stub resource server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class TemplateEditorActivityTest {
    private TemplateEditorActivity maker;
    private TemplateEditorView editor;

    @Before
    public void open() throws Exception {
        // A new stub server is started for each test, and the API is pointed at it before launch.
        ApiClient.setBaseUrl(ResourceServer.start());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateEditorActivity.Companion.start(host);
        // The maker is built from the intent the host activity started.
        maker = Robolectric.buildActivity(TemplateEditorActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        editor = maker.findViewById(R.id.templateEditor);
        // Nothing is added until the editor reports a valid template size.
        await(editor::isTemplateSizeValid);
    }

    /**
     * Checks first, then runs 50 ms of main-looper time and sleeps 5 ms per round, up to a
     * 10-second wall-clock deadline.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Returns the 20x20 PNG as a File so its bytes can be compared with downloads later.
     */
    private File png(int color) throws Exception {
        File file = File.createTempFile("photo", ".png", maker.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the button, then answers the photo picker it opens with the files. */
    private void pick(View button, File... files) {
        button.performClick();
        Intent request = shadowOf(maker).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(maker).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /**
     * Searches only the activity's own fragments and returns the first of that type; it fails with
     * the type name when none is found.
     */
    private <T extends Fragment> T sheet(Class<T> type) {
        for (Fragment f : maker.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getName());
    }

    /**
     * Waits until the adapter has more than position items and that item's holder is bound.
     */
    private void clickWhenListed(RecyclerView list, int position) throws InterruptedException {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Reads the model behind the canvas child at that index; child 0 holds the background in these
     * tests.
     */
    private WidgetBaseModel model(int index) {
        return ((InteractiveWidget) editor.getChildAt(index)).getWidgetData();
    }

    private List<String> types(TemplateModel template) {
        List<String> types = new ArrayList<>();
        for (WidgetBaseModel model : template.getData()) types.add(model.getType());
        return types;
    }

    /** Taps item index of the editor's floating bar (lock, top, up, down, bottom, copy) for the widget at child. */
    private void tapBar(int child, int index) throws InterruptedException {
        InteractiveWidget widget = (InteractiveWidget) editor.getChildAt(child);
        editor.onTouchStart(widget);
        editor.onActionItemClick(widget, EditorDefaults.EditAction.EDIT);
        ViewGroup bar = (ViewGroup) ((ViewGroup) editor.getParent()).getChildAt(1);
        await(() -> bar.getVisibility() == View.VISIBLE);
        bar.getChildAt(index).performClick();
    }

    /**
     * Resetting first keeps an earlier toast from satisfying the wait; the result is the text of
     * the first toast that appears.
     */
    private String toastAfter(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void photosStickerTextAndBackgroundGoOnLockOrderCopyAndExport() throws Exception {
        // Two photos sit above the background, making three children; the sticker makes four.
        pick(maker.findViewById(R.id.btnAddPhoto), png(Color.RED), png(Color.BLUE));

        maker.findViewById(R.id.btnAddSticker).performClick();
        StickerSheetFragment stickers = sheet(StickerSheetFragment.class);
        await(() -> stickers.getChildFragmentManager().findFragmentByTag("f0") != null);
        clickWhenListed(stickers.getChildFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.rvStickerList), 0);
        await(() -> editor.getChildCount() == 4);

        ((EditText) maker.findViewById(R.id.etTemplateText)).setText("Hello");
        maker.findViewById(R.id.btnAddText).performClick();
        CustomTextFragment text = sheet(CustomTextFragment.class);
        ((ViewPager2) text.requireView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        await(() -> text.fragments.get(1).getView() != null);
        text.fragments.get(1).requireView().findViewById(R.id.tvBold).performClick();
        text.fragments.get(1).requireView().findViewById(R.id.tvShadow).performClick();
        ((ViewPager2) text.requireView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        await(() -> text.fragments.get(2).getView() != null);
        text.fragments.get(2).requireView().findViewById(R.id.tvRight).performClick();
        // Closing the sticker sheet leaves it hidden, as checked below.
        stickers.requireView().findViewById(R.id.closeLayoutId).performClick();

        maker.findViewById(R.id.btnAddBackground).performClick();
        BackgroundSheetFragment background = sheet(BackgroundSheetFragment.class);
        clickWhenListed(background.requireView().findViewById(R.id.rvTextureList), 0);
        // Texture item 0 gives the background widget bgId "bg1".
        await(() -> "bg1".equals(((BackgroundWidgetModel) model(0)).getBgId()));

        // Order at this point: background, two images, sticker at index 3 and text at index 4,
        // whose right alignment is stored as 3.
        assertEquals("s1", ((StickerWidgetModel) model(3)).getStickerId());
        assertEquals("Hello", ((TextWidgetModel) model(4)).getText());
        assertTrue(((TextWidgetModel) model(4)).isBold());
        assertTrue(((TextWidgetModel) model(4)).isShowTextShadow());
        assertEquals(3, ((TextWidgetModel) model(4)).getAlignment());
        assertTrue(stickers.isHidden());

        View sticker = editor.getChildAt(3);
        // The sticker is locked, then sent to the bottom, which lands it at index 1 just above the
        // background. Copying it appends a sixth child.
        tapBar(3, 0);
        tapBar(3, 4);
        assertEquals(1, editor.indexOfChild(sticker));
        assertFalse(model(1).isInteractive());
        tapBar(1, 5);
        await(() -> editor.getChildCount() == 6);

        // The export toast's text is the saved file's path, and the image matches the editor's
        // pixel size.
        String path = toastAfter(() -> maker.findViewById(R.id.btnExport).performClick());
        Bitmap image = BitmapFactory.decodeFile(path);
        assertEquals(editor.getWidth(), image.getWidth());
        assertEquals(editor.getHeight(), image.getHeight());
        TemplateModel template = editor.getTemplateData();
        // The copy lands last, and every model serialises through Gson exactly as the live
        // widget's model does.
        assertEquals(Arrays.asList("background", "sticker", "image", "image", "text", "sticker"), types(template));
        Gson gson = new Gson();
        for (int i = 0; i < 6; i++) assertEquals(gson.toJson(model(i)), gson.toJson(template.getData().get(i)));
        assertEquals(1080, template.getSize().getWidth());
    }

    @Test
    public void lockAndOrderStopAtTheEnds() throws Exception {
        pick(maker.findViewById(R.id.btnAddPhoto), png(Color.RED));
        String bottom = maker.getString(R.string.already_at_bottom);
        // The single photo sits directly above the background, so down and bottom report
        // already-at-bottom, and as the last child top reports already-at-top.
        assertEquals(bottom, toastAfter(() -> tap(1, 3)));
        assertEquals(bottom, toastAfter(() -> tap(1, 4)));
        assertEquals(maker.getString(R.string.already_at_top), toastAfter(() -> tap(1, 1)));
        assertTrue(model(0) instanceof BackgroundWidgetModel);
        // Locking twice leaves the widget interactive again.
        tapBar(1, 0);
        tapBar(1, 0);
        assertTrue(model(1).isInteractive());
    }

    /**
     * Wraps tapBar so it can run inside a Runnable, which cannot throw InterruptedException.
     */
    private void tap(int child, int index) {
        try {
            tapBar(child, index);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void saveUploadsTheFilesAndTheServerHoldsTheTemplate() throws Exception {
        File photo = png(Color.RED);
        File backdrop = png(Color.GREEN);
        File sticker = png(Color.BLUE);
        pick(maker.findViewById(R.id.btnAddPhoto), photo);
        pick(maker.findViewById(R.id.btnBackgroundPhoto), backdrop);
        maker.findViewById(R.id.btnAddSticker).performClick();
        pick(sheet(StickerSheetFragment.class).requireView().findViewById(R.id.addPhotoId), sticker);
        // Photo, background photo and sticker photo give three canvas children.
        await(() -> editor.getChildCount() == 3);

        assertEquals(maker.getString(R.string.template_saved), toastAfter(() -> maker.findViewById(R.id.btnSave).performClick()));

        ResRepository repository = new ResRepository();
        List<TemplateListDto.Template> saved = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> repository.getTemplateList(0, 1, 10, cont));
        // The newest saved template is taken as the last entry of the list the server returns.
        String id = saved.get(saved.size() - 1).getTemplateId();
        TemplateDataDto.TemplateData data = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> repository.getTemplateData(id, cont));
        String content = data.getContent();
        TemplateModel template = repository.parseTemplate(id, content);
        // Each image URL in the parsed template must download to the exact bytes of the file it
        // came from.
        assertEquals(Arrays.asList("background", "image", "sticker"), types(template));
        assertDownloads(backdrop, ((BackgroundWidgetModel) template.getData().get(0)).getImage());
        assertDownloads(photo, ((ImageWidgetModel) template.getData().get(1)).getImage());
        assertDownloads(sticker, ((StickerWidgetModel) template.getData().get(2)).getImage());
    }

    private void assertDownloads(File original, String url) throws Exception {
        // Every download overwrites the same cache file before the bytes are compared.
        File back = new File(maker.getCacheDir(), "back.png");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> DownloadHelper.INSTANCE.downloadSuspend(url, back, null, cont));
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(back.toPath()));
    }

    @Test
    public void failedUploadReportsTheFailure() throws Exception {
        pick(maker.findViewById(R.id.btnAddPhoto), png(Color.RED));
        // The API is pointed at port 1 on loopback only after the photo is added, so only the
        // save's network calls fail.
        ApiClient.setBaseUrl("http://127.0.0.1:1/");
        String message = toastAfter(() -> maker.findViewById(R.id.btnSave).performClick());
        // The message starts with the save-failed text followed by ": ".
        assertTrue(message, message.startsWith(maker.getString(R.string.template_save_failed) + ": "));
    }
}
