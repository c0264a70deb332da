/*
 * Handles a picker result by passing one image to the puzzle editor's applyPhotoPath.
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

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

/**
 * Picker callback that replaces a photo in the puzzle editor with the picked items, passed through
 * CollectionsKt.first.
 */
public final class UpdateItemsCallback extends Lambda<Unit> implements Function1<PhotoPicker.Result, Unit> {
    public final PuzzleEditorActivity activity;

    public UpdateItemsCallback(PuzzleEditorActivity puzzleEditorActivity) {
        super(1);
        this.activity = puzzleEditorActivity;
    }

    @Override
    public Unit invoke(PhotoPicker.Result it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Only the first item is used and any further picks are ignored. A null list skips the
        // update, but an empty non-null list makes first throw NoSuchElementException.
        ArrayList<ImageItem> items = it.getImages();
        if (items != null) {
            PuzzleEditorView editor = (PuzzleEditorView) activity.findViewCached(R.id.puzzleEditor);
            editor.applyPhotoPath(CollectionsKt.first(items));
        }
        return Unit.INSTANCE;
    }
}
