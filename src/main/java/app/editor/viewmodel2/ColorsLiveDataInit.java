/*
 * Singleton zero-argument function that ColorViewModel's lazy field invokes once to create its
 * MutableLiveData, which starts with no value.
 */
package app.editor.viewmodel2;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.ColorModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ColorsLiveDataInit extends Lambda<MutableLiveData<List<? extends ColorModel>>>
        implements Function0<MutableLiveData<List<? extends ColorModel>>> {

    public static final ColorsLiveDataInit instance = new ColorsLiveDataInit();

    public ColorsLiveDataInit() {
        super(0);
    }

    @Override
    public final MutableLiveData<List<? extends ColorModel>> invoke() {
        // Makes a new instance on each call; the sharing comes only from lazy caching the first
        // result.
        return new MutableLiveData<>();
    }
}
