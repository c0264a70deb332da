/*
 * Holds sticker brand tabs and publishes them through a lazily created LiveData. Also keeps a
 * scale factor that starts at 1.0 and a StickerSheetFragment.Builder listener that callers store
 * here and read back. setBrands replaces the list rather than appending to it.
 */
package app.editor.viewmodel2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.List;

import ui.sticker.StickerSheetFragment;

public final class BrandViewModel extends ViewModel {

    public final List<StickerBrandListDto.Brand> brands = new ArrayList<>();
    /**
     * Kotlin's lazy defaults to synchronized mode, so BrandsLiveDataInit runs at most once per
     * ViewModel and every getBrandsLiveData call returns the same instance.
     */
    public final Lazy brandsLiveData$delegate = LazyKt.lazy(BrandsLiveDataInit.instance);
    public float scale = 1.0F;
    public StickerSheetFragment.Builder listener;

    public final StickerSheetFragment.Builder getListener() {
        return listener;
    }

    public final void setListener(@Nullable StickerSheetFragment.Builder listener) {
        this.listener = listener;
    }

    public final List<StickerBrandListDto.Brand> getBrands() {
        return brands;
    }

    public final MutableLiveData<List<StickerBrandListDto.Brand>> getBrandsLiveData() {
        return (MutableLiveData) brandsLiveData$delegate.getValue();
    }

    public final void setBrands(@NonNull List<StickerBrandListDto.Brand> tabList) {
        brands.clear();
        brands.addAll(tabList);
        // Publishes the stored list, the one getBrands returns. Must run on the main thread.
        getBrandsLiveData().setValue(brands);
    }
}
