package com.evrovex.puzzle.ui.activity.editor;

import imagepicker.ImageItem;

import kotlin.jvm.functions.Function1;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import app.calratro.ResourceIds;
import util.PhotoPicker;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import s8.r_2;

import java.util.ArrayList;

/**
 * Picker callback that replaces a photo in the puzzle editor with the picked items, passed through
 * r_2.A.
 */
public final class UpdateItemsCallback extends Lambda<Unit> implements Function1<PhotoPicker.Result, Unit> {
    public final PuzzleEditorActivity $activity;

    public UpdateItemsCallback(PuzzleEditorActivity puzzleEditorActivity) {
        super(1);
        this.$activity = puzzleEditorActivity;
    }

    @Override
    public Unit invoke(PhotoPicker.Result it) {
        Intrinsics.checkNotNullParameter(it, "it");
        ArrayList<ImageItem> items = it.getItems();
        // Null items leave the editor unchanged.
        if (items != null) {
            final PuzzleEditorActivity puzzleEditorActivity = $activity;
            PuzzleEditorView editor = (PuzzleEditorView) puzzleEditorActivity.findViewCached(ResourceIds.puzzleEditorView);
            editor.replacePhoto(r_2.A(items));
        }
        return Unit.INSTANCE;
    }
}
