/*
 * Accumulates stickers across calls and publishes them through a lazily created LiveData. It also
 * keeps a search keyword and paging fields that callers read and change.
 */
package app.editor.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrovex.puzzle.model.Sticker;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.List;

public final class StickerViewModel extends ViewModel {

    public final Lazy stickersLiveData$delegate = LazyKt.lazy(StickersLiveDataInit.instance);
    public final List<Sticker> stickers = new ArrayList();
    public String searchKeyword = "";
    /**
     * page starts at 1 and pageSize at 30. Nothing in this class advances page, so callers own the
     * paging.
     */
    public int page = 1;

    public int pageSize = 30;

    public final void addStickers(@NonNull List<Sticker> stickerList) {
        stickers.addAll(stickerList);
        // Appends, so two batches of 30 give a 60-item list. Observers receive that same list
        // object.
        getStickersLiveData().setValue(stickers);
    }

    public final int getPage() {
        return page;
    }

    public final String getSearchKeyword() {
        return searchKeyword;
    }

    public final List<Sticker> getStickers() {
        return stickers;
    }

    public final MutableLiveData<List<Sticker>> getStickersLiveData() {
        return (MutableLiveData)stickersLiveData$delegate.getValue();
    }

    public final void setSearchKeyword(@NonNull String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }
}
