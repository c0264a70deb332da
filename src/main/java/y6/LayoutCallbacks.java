package y6;

import app.ui.base.Reporter;

/**
 * The layout picker as LayoutSelectionHelper sees it.
 */
public interface LayoutCallbacks extends Reporter {

    void showMessage(String message);

    void showToast(String message);
}
