package mvp;

import app.ui.base.BaseView;
import app.ui.base.Reporter;

import com.evrovex.puzzle.model.editor.TemplateModel;

/**
 * The editor screen as PuzzleEditPresenter sees it. The presenter reports through the Reporter
 * names, which lead to the screen's loading dialog and toast.
 */
public interface PuzzleEditView extends Reporter, BaseView {
    void onTemplateChanged(TemplateModel templateModel);

    void onImageSaved(String imagePath);

    void showLoading(String message);

    void dismissLoading();

    void onSaveStart();

    @Override
    default void onWarning(String message) {
        showLoading(message);
    }

    @Override
    default void onFinish() {
        dismissLoading();
    }

    @Override
    default void onMessage(String message) {
        onToast(message);
    }

    @Override
    default void onReset() {
    }
}
