package contract;

import app.ui.base.Reporter;

/**
 * The sticker sheet as its presenter (StickerPresenter) sees it: load states and messages.
 */
public interface SheetView extends Reporter {

    void logStart();

    void showMessage(String message);

    void showToast(String message);

    void showLoading();

    void showEmpty();

    void showContent();

    void showError(Exception e);
}
