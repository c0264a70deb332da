/*
 * Picker callback that adds every chosen image to the puzzle editor as a sticker, one per item, in
 * the order the result lists them.
 */
package com.evrovex.puzzle.ui.activity.editor;

import imagepicker.ImageItem;

import kotlin.jvm.functions.Function1;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import com.kuxin.pintushouzhang.R;
import media.PhotoPicker;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class AddPathsCallback extends Lambda<Unit> implements Function1<PhotoPicker.Result, Unit> {
    public final PuzzleEditorActivity activity;

    public AddPathsCallback(PuzzleEditorActivity puzzleEditorActivity) {
        super(1);
        this.activity = puzzleEditorActivity;
    }

    @Override
    public Unit invoke(PhotoPicker.Result result) {
        Intrinsics.checkNotNullParameter(result, "result");
        Iterable<ImageItem> items = result.getImages();
        if (items != null) {
            for (ImageItem it : items) {
                PuzzleEditorView editor = (PuzzleEditorView) activity.findViewCached(R.id.puzzleEditor);
                String path = it.path;
                Intrinsics.checkNotNullExpressionValue(path, "it.path");
                editor.addStickerFromPath(path);
            }
        }
        return Unit.INSTANCE;
    }
}
