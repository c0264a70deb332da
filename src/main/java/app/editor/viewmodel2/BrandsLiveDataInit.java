/*
 * Shared, stateless factory passed to LazyKt.lazy in BrandViewModel. Each invoke builds a fresh
 * MutableLiveData with no value, and lazy calls it only on first access.
 */
package app.editor.viewmodel2;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class BrandsLiveDataInit extends Lambda<MutableLiveData<List<? extends StickerBrandListDto.Brand>>>
        implements Function0<MutableLiveData<List<? extends StickerBrandListDto.Brand>>> {

    public static final BrandsLiveDataInit instance = new BrandsLiveDataInit();

    public BrandsLiveDataInit() {
        super(0);
    }

    /**
     * Called by lazy, not directly.
     */
    @Override
    public final MutableLiveData<List<? extends StickerBrandListDto.Brand>> invoke() {
        return new MutableLiveData<>();
    }
}
