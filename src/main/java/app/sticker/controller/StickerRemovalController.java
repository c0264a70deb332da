package app.sticker.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrovex.puzzle.model.editor.StickerWidgetModel;
import app.widget.BaseEditorView;

import command.EditCommand;

import kotlin.Pair;

import puzzle.widget.StickerView;

/**
 * Undoable command, the reverse of placement: redo removes the pending sticker's view, and undo
 * reattaches the attached sticker and selects it.
 */
public final class StickerRemovalController implements EditCommand {
    public Pair<StickerView, StickerWidgetModel> pendingSticker;
    public Pair<StickerView, StickerWidgetModel> attachedSticker;
    public final BaseEditorView editorView;

    public StickerRemovalController(@NonNull BaseEditorView editorView) {
        this.editorView = editorView;
    }

    // Default-argument bridge: bit 2 of the mask leaves the model as null
    public static void setPendingSticker$default(StickerRemovalController controller, StickerView stickerView,
            StickerWidgetModel stickerWidgetModel, int mask, Object marker) {
        controller.setPendingSticker(stickerView, (mask & 2) != 0 ? null : stickerWidgetModel);
    }

    /**
     * The model may be null because redo uses only the view.
     */
    public final void setPendingSticker(@NonNull StickerView stickerView, @Nullable StickerWidgetModel stickerWidgetModel) {
        this.pendingSticker = new Pair<>(stickerView, stickerWidgetModel);
    }

    /**
     * A model is required here because undo passes it back to reattach.
     */
    public final void setAttachedSticker(@NonNull StickerView stickerView, @NonNull StickerWidgetModel stickerWidgetModel) {
        this.attachedSticker = new Pair<>(stickerView, stickerWidgetModel);
    }

    @Override
    public void redo() {
        if (pendingSticker != null) {
            StickerView stickerView = pendingSticker.getFirst();
            editorView.removeView(stickerView);
        }
    }

    @Override
    public void undo() {
        // If attachedSticker was never set, undo does nothing and the removed sticker stays off
        // the editor.
        if (attachedSticker != null) {
            StickerView stickerView = attachedSticker.getFirst();
            stickerView.reattach(editorView, attachedSticker.getSecond());
            // Clearing before selecting leaves the restored sticker selected on a fresh selection.
            editorView.clearSelection();
            editorView.selectView(stickerView);
        }
    }
}
