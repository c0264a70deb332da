package app.editor.history;

import com.evrovex.puzzle.model.editor.ImageWidgetModel;
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import command.EditCommand;

import d9.l_2;

import puzzle.widget.PuzzleImageView;

import r8.i_2;

/**
 * 记录图片控件在撤销与重做时要恢复的状态
 */
public final class PuzzleEditorHistory implements EditCommand {

    public final PuzzleEditorView editorView;

    /**
     * Both pairs stay null until their setter runs, and undo and redo do nothing while their pair
     * is null.
     */
    public i_2<PuzzleImageView, ImageWidgetModel> undoState;
    public i_2<PuzzleImageView, ImageWidgetModel> redoState;

    public PuzzleEditorHistory(final PuzzleEditorView editorView) {
        l_2.f(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void redo() {
        i_2<PuzzleImageView, ImageWidgetModel> redoState = this.redoState;
        if (redoState != null) {
            // The view and model come from the pair stored by setRedoState. The view is then left
            // as the only one selected.
            PuzzleImageView.applyModel(redoState.c(), editorView, redoState.d(), false, 4, null);
            editorView.clearSelection();
            editorView.selectView(redoState.c());
        }
    }

    @Override
    public void undo() {
        i_2<PuzzleImageView, ImageWidgetModel> undoState = this.undoState;
        if (undoState != null) {
            // Same steps as redo, using the pair stored by setUndoState.
            PuzzleImageView.applyModel(undoState.c(), editorView, undoState.d(), false, 4, null);
            editorView.clearSelection();
            editorView.selectView(undoState.c());
        }
    }

    public final void setRedoState(final PuzzleImageView puzzleImageView, final ImageWidgetModel model) {
        l_2.f(puzzleImageView, "puzzleImageVIew");
        l_2.f(model, "model");
        // Replaces any earlier pair, so only the last pair set is restored.
        this.redoState = new i_2<>(puzzleImageView, model);
    }

    public final void setUndoState(final PuzzleImageView puzzleImageView, final ImageWidgetModel model) {
        l_2.f(puzzleImageView, "puzzleImageVIew");
        l_2.f(model, "model");
        this.undoState = new i_2<>(puzzleImageView, model);
    }

}
