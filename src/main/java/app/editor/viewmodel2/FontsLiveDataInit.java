/*
 * Stateless singleton factory for FontViewModel's lazy LiveData. Invoke returns a fresh
 * MutableLiveData with no value, and lazy caches the first one.
 */
package app.editor.viewmodel2;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.Font;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class FontsLiveDataInit extends Lambda<MutableLiveData<List<? extends Font>>>
        implements Function0<MutableLiveData<List<? extends Font>>> {

    public static final FontsLiveDataInit instance = new FontsLiveDataInit();

    public FontsLiveDataInit() {
        // Declares arity 0 to Kotlin's Lambda base.
        super(0);
    }

    @Override
    public final MutableLiveData<List<? extends Font>> invoke() {
        return new MutableLiveData<>();
    }
}
