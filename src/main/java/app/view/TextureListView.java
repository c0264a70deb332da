package app.view;

import com.evrovex.puzzle.model.Background;

import app.ui.base.Reporter;

/**
 * The texture page as TextureListPresenter sees it.
 */
public interface TextureListView extends Reporter {

    void onBackgroundReady(Background background);
}
