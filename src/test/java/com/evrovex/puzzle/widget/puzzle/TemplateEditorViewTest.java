/*
 * Robolectric test of TemplateEditorView as a template maker. It sets a size and adds an image, a
 * sticker, text and a background colour. It then drives the floating bar's lock and ordering
 * items, duplicates a sticker, exports a PNG and reads back the TemplateModel. The editor is added
 * to the root inside the test, so the bar ends up as the root's second child.
 */
package com.evrovex.puzzle.widget.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.floatingbar.FloatingActionBar;

import com.evrovex.puzzle.model.editor.BackgroundWidgetModel;
import com.evrovex.puzzle.model.editor.TemplateModel;
import com.kuxin.pintushouzhang.R;

import editor.EditorDefaults;
import imagepicker.ImageItem;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import puzzle.widget.BackgroundView;
import puzzle.widget.PuzzleImageView;
import puzzle.widget.StickerView;
import puzzle.widget.TextWidgetView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorViewTest {
    private final Screen screen = new Screen();
    /**
     * Built from the activity but not attached until the test adds it to the root.
     */
    private final TemplateEditorView editor = new TemplateEditorView(screen.activity, null);

    private FloatingActionBar bar() {
        // Expects the editor at root index 0 and the bar right after it.
        return (FloatingActionBar) screen.root.getChildAt(1);
    }

    private void tapBarItem(int index) throws Exception {
        screen.await(() -> bar().getVisibility() == View.VISIBLE);
        bar().getChildAt(index).performClick();
    }

    /**
     * Each bar item is a ViewGroup whose second child is the title TextView.
     */
    private String itemTitle(int index) {
        return ((TextView) ((ViewGroup) bar().getChildAt(index)).getChildAt(1)).getText().toString();
    }

    @Test
    public void makesATemplateLocksReordersDuplicatesAndExports() throws Exception {
        screen.root.addView(editor, new FrameLayout.LayoutParams(Screen.W, Screen.H));
        screen.layout();
        // Before a size is set the template size counts as invalid.
        assertFalse(editor.isTemplateSizeValid());
        editor.setTemplateSize(new android.util.Size(1080, 1920));
        screen.layout();
        // 9:16 inside 400×600 is 337×600, with a background under everything.
        assertEquals(337, editor.getWidth());
        assertEquals(600, editor.getHeight());
        assertTrue(editor.getChildAt(0) instanceof BackgroundView);

        // Children become background 0, image 1, sticker 2, text 3; the wait below lets the image
        // and sticker finish loading.
        editor.addImages(Collections.singletonList(new ImageItem(screen.png(Color.RED, 40, 40))));
        editor.addStickerFromFile(screen.png(Color.BLUE, 30, 30));
        editor.addText("T");
        editor.setBackgroundColor("#00FF00");
        screen.await(() -> editor.getChildAt(1).getWidth() > 0 && editor.getChildAt(2).getWidth() > 0);
        TextWidgetView text = (TextWidgetView) editor.getChildAt(3);
        assertTrue(editor.getChildAt(1) instanceof PuzzleImageView);
        assertTrue(editor.getChildAt(2) instanceof StickerView);

        // The edit button shows the bar: lock, top, up, down, bottom, copy.
        editor.onActionItemClick(text, EditorDefaults.EditAction.EDIT);
        // Item 0 toggles the widget's interactive state. If it was interactive, the title then
        // reads un_lock; otherwise it reads locked.
        boolean interactive = text.getInteractiveState();
        tapBarItem(0);
        assertEquals(!interactive, text.getInteractiveState());
        assertEquals(screen.activity.getString(interactive ? R.string.un_lock : R.string.locked), itemTitle(0));

        // Bottom puts the text at 1, just above the background, so a following down only shows a
        // toast. Up then moves it to 2, and to top moves it to 3, the last of four. A further up
        // again only shows a toast.
        tapBarItem(4);
        assertEquals(1, editor.indexOfChild(text));
        tapBarItem(3);
        assertEquals(screen.activity.getString(R.string.already_at_bottom), ShadowToast.getTextOfLatestToast());
        tapBarItem(2);
        assertEquals(2, editor.indexOfChild(text));
        tapBarItem(1);
        assertEquals(3, editor.indexOfChild(text));
        tapBarItem(2);
        assertEquals(screen.activity.getString(R.string.already_at_top), ShadowToast.getTextOfLatestToast());

        // The duplicate is appended on top at index 4.
        editor.duplicateView((StickerView) editor.getChildAt(2));
        assertEquals(5, editor.getChildCount());
        assertTrue(editor.getChildAt(4) instanceof StickerView);

        File[] png = new File[1];
        // The callback receives the exported file and returns null as its result.
        editor.exportAsPng(file -> {
            png[0] = file;
            return null;
        });
        screen.await(() -> png[0] != null);
        Bitmap image = BitmapFactory.decodeFile(png[0].getPath());
        // The exported width matches the 337-wide view, and pixel (2,2) shows the green
        // background.
        assertEquals(337, image.getWidth());
        assertEquals(Color.GREEN, image.getPixel(2, 2));

        // The template keeps the 1080×1920 size and the five models in child order, with the
        // background first and the text at index 3.
        TemplateModel template = editor.getTemplateData();
        assertTrue(editor.isTemplateSizeValid());
        assertEquals(1080, template.getSize().getWidth());
        assertEquals(5, template.getData().size());
        assertEquals("#00FF00", ((BackgroundWidgetModel) template.getData().get(0)).getColor());
        assertEquals("text", template.getData().get(3).getType());

        // The rotation control turns the selected sticker.
        StickerView sticker = (StickerView) editor.getChildAt(4);
        // Rotating the selected sticker updates both the view's rotation and the model's degree,
        // and leaves the sticker's alpha at 1.
        editor.selectView(sticker);
        editor.setSelectedStickerRotation(30f);
        assertEquals(30f, sticker.getRotation(), 0);
        assertEquals(30f, sticker.getWidgetData().getDegree(), 0);
        assertEquals(1f, sticker.getStickerAlpha(), 0);
    }
}
