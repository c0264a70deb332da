package app.sticker.list;

import com.evrovex.puzzle.model.Sticker;

import app.ui.base.Reporter;

/**
 * A page of one brand's stickers as StickerListPresenter sees it.
 */
public interface StickerListView extends Reporter {

    void showLoading(String message);

    void onStickerDownloaded(Sticker sticker);
}
