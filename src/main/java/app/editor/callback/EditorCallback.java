/*
 * Two-hook callback contract: one runs on confirm, one on cancel.
 */
package app.editor.callback;

public abstract interface EditorCallback {

    public abstract void onConfirm();

    public abstract void onCancel();

}
