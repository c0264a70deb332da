/*
 * Callbacks for the font page: list states, a toast, a titled loading dialog and its dismissal,
 * and the picked font.
 */
package picker;

import com.evrovex.puzzle.model.Font;

/**
 * The font page as FontListPresenter sees it.
 */
public interface FontPickerView {

    void showLoading();

    void hideLoading();

    void showEmpty();

    void showError(Exception e);

    void showToast(String message);

    void showLoadingDialog(String title);

    void dismissLoadingDialog();

    void onFontPicked(Font font);
}
