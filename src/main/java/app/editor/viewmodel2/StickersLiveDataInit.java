/*
 * Singleton zero-argument function that StickerViewModel's lazy field calls for its
 * MutableLiveData. Each invoke makes a new one, and lazy keeps the first.
 */
package app.editor.viewmodel2;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.Sticker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class StickersLiveDataInit extends Lambda<MutableLiveData<List<? extends Sticker>>>
        implements Function0<MutableLiveData<List<? extends Sticker>>> {

    public static final StickersLiveDataInit instance = new StickersLiveDataInit();

    public StickersLiveDataInit() {
        super(0);
    }

    @Override
    public final MutableLiveData<List<? extends Sticker>> invoke() {
        // Has no value until addStickers first calls setValue.
        return new MutableLiveData<>();
    }
}
