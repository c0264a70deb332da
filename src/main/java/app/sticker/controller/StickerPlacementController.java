package app.sticker.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrovex.puzzle.model.editor.StickerWidgetModel;
import app.widget.BaseEditorView;

import command.EditCommand;

import kotlin.Pair;

import puzzle.widget.StickerView;

/**
 * Undoable command that attaches a sticker on redo and removes it on undo. The two pairs are
 * set separately: redo reads only pendingSticker and undo reads only attachedSticker, and
 * whichever is unset makes its step do nothing.
 */
public final class StickerPlacementController implements EditCommand {
    public Pair<StickerView, StickerWidgetModel> pendingSticker;
    public Pair<StickerView, StickerWidgetModel> attachedSticker;
    public final BaseEditorView editorView;

    public StickerPlacementController(@NonNull BaseEditorView editorView) {
        this.editorView = editorView;
    }

    // Default-argument bridge: bit 2 of the mask leaves the model as null
    public static void setAttachedSticker$default(StickerPlacementController controller, StickerView stickerView,
            StickerWidgetModel stickerWidgetModel, int mask, Object marker) {
        controller.setAttachedSticker(stickerView, (mask & 2) != 0 ? null : stickerWidgetModel);
    }

    public final void setPendingSticker(@NonNull StickerView stickerView, @NonNull StickerWidgetModel stickerWidgetModel) {
        this.pendingSticker = new Pair<>(stickerView, stickerWidgetModel);
    }

    public final void setAttachedSticker(@NonNull StickerView stickerView, @Nullable StickerWidgetModel stickerWidgetModel) {
        this.attachedSticker = new Pair<>(stickerView, stickerWidgetModel);
    }

    @Override
    public void redo() {
        if (pendingSticker != null) {
            StickerView stickerView = pendingSticker.getFirst();
            // The view goes back into the editor with its model before any selection change.
            stickerView.reattach(editorView, pendingSticker.getSecond());
            // Clearing first drops the previous selection, so only this sticker is newly selected.
            editorView.clearSelection();
            editorView.selectView(stickerView);
        }
    }

    @Override
    public void undo() {
        if (attachedSticker != null) {
            // Only the view is used here, which is why setAttachedSticker accepts a null model.
            editorView.removeView(attachedSticker.getFirst());
        }
    }
}
