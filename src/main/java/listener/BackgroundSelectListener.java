package listener;

import com.evrovex.puzzle.model.Background;

/**
 * The inline texture row as TexturePresenter sees it: load state, download dialog and the picked
 * texture.
 */
public interface BackgroundSelectListener {

    void onBackgroundSelected(Background background);

    void onReset();

    void onLoadStart();

    void onLoadEnd();

    void onError(Exception e);

    void onMessage(String message);

    void onWarning(String message);

    void onFinish();
}
