package app.sticker.controller;

import androidx.annotation.NonNull;

import com.evrovex.puzzle.model.editor.StickerWidgetModel;
import app.widget.BaseEditorView;

import command.EditCommand;

import kotlin.Pair;

import puzzle.widget.StickerView;

/**
 * Command in which both redo and undo reattach and select a sticker: redo uses
 * pendingSticker and undo uses attachedSticker. Both setters require a model because each pair is
 * passed to reattach.
 */
public final class StickerPairController implements EditCommand {
    public Pair<StickerView, StickerWidgetModel> pendingSticker;
    public Pair<StickerView, StickerWidgetModel> attachedSticker;
    public final BaseEditorView editorView;

    public StickerPairController(@NonNull BaseEditorView editorView) {
        this.editorView = editorView;
    }

    public final void setPendingSticker(@NonNull StickerView stickerView, @NonNull StickerWidgetModel stickerWidgetModel) {
        this.pendingSticker = new Pair<>(stickerView, stickerWidgetModel);
    }

    public final void setAttachedSticker(@NonNull StickerView stickerView, @NonNull StickerWidgetModel stickerWidgetModel) {
        this.attachedSticker = new Pair<>(stickerView, stickerWidgetModel);
    }

    @Override
    public void redo() {
        if (pendingSticker != null) {
            StickerView stickerView = pendingSticker.getFirst();
            stickerView.reattach(editorView, pendingSticker.getSecond());
            // Clearing first drops the previous selection before this sticker is selected.
            editorView.clearSelection();
            editorView.selectView(stickerView);
        }
    }

    @Override
    public void undo() {
        // With no attachedSticker set, undo leaves the editor as redo left it.
        if (attachedSticker != null) {
            StickerView stickerView = attachedSticker.getFirst();
            stickerView.reattach(editorView, attachedSticker.getSecond());
            editorView.clearSelection();
            editorView.selectView(stickerView);
        }
    }
}
