package util;

import android.widget.EditText;

/**
 * Text field helpers for the editor's input bar.
 */
public final class EditTextUtil {
    private EditTextUtil() {
    }

    /** Null text clears the field. */
    public static void setTextSafely(EditText editText, String text) {
        editText.setText(text == null ? "" : text);
    }

    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
