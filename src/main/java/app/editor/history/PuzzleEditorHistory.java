/*
 * Records one image-view edit as two snapshots and replays either one into the editor on undo or
 * redo. Each snapshot pairs a PuzzleImageView with an ImageWidgetModel. setUndoState and
 * setRedoState fill the snapshots. undo and redo reattach the stored view with its model, then
 * make that view the sole selection.
 */
package app.editor.history;

import com.evrovex.puzzle.model.editor.ImageWidgetModel;
import app.widget.BaseEditorView;

import command.EditCommand;

import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.PuzzleImageView;

import kotlin.Pair;

/**
 * 记录图片控件在撤销与重做时要恢复的状态
 */
public final class PuzzleEditorHistory implements EditCommand {

    public final BaseEditorView editorView;

    public Pair<PuzzleImageView, ImageWidgetModel> undoState;
    /**
     * Both snapshots stay null until their setter runs, and undo or redo on a null snapshot does
     * nothing.
     */
    public Pair<PuzzleImageView, ImageWidgetModel> redoState;

    public PuzzleEditorHistory(final BaseEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void redo() {
        // The field is read into a local once, so the null check and the uses below see the same
        // pair.
        Pair<PuzzleImageView, ImageWidgetModel> redoState = this.redoState;
        if (redoState != null) {
            redoState.getFirst().attachTo(editorView, redoState.getSecond(), false);
            // Clearing first leaves the restored view as the only selected one.
            editorView.clearSelection();
            editorView.selectView(redoState.getFirst());
        }
    }

    @Override
    public void undo() {
        Pair<PuzzleImageView, ImageWidgetModel> undoState = this.undoState;
        if (undoState != null) {
            undoState.getFirst().attachTo(editorView, undoState.getSecond(), false);
            editorView.clearSelection();
            editorView.selectView(undoState.getFirst());
        }
    }

    /**
     * Replaces any earlier redo snapshot; null arguments are rejected before anything is stored.
     */
    public final void setRedoState(final PuzzleImageView puzzleImageView, final ImageWidgetModel model) {
        Intrinsics.checkNotNullParameter(puzzleImageView, "puzzleImageVIew");
        Intrinsics.checkNotNullParameter(model, "model");
        this.redoState = new Pair<>(puzzleImageView, model);
    }

    public final void setUndoState(final PuzzleImageView puzzleImageView, final ImageWidgetModel model) {
        Intrinsics.checkNotNullParameter(puzzleImageView, "puzzleImageVIew");
        Intrinsics.checkNotNullParameter(model, "model");
        this.undoState = new Pair<>(puzzleImageView, model);
    }

}
