package app.puzzle.view;

import com.evrovex.puzzle.model.editor.TemplateModel;

/**
 * The template list as TemplatePresenter sees it.
 */
public interface TemplateView {

    void showLoading(String message);

    void dismissLoading();

    void onTemplateLoaded(TemplateModel templateModel);
}
