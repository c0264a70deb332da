/*
 * Zero-argument Kotlin function that supplies the MutableLiveData for BackgroundViewModel's lazy
 * field; that LiveData holds no value until setBackgrounds runs.
 */
package app.editor.viewmodel2;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.Background;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class BackgroundsLiveDataInit extends Lambda<MutableLiveData<List<? extends Background>>>
        implements Function0<MutableLiveData<List<? extends Background>>> {

    public static final BackgroundsLiveDataInit instance = new BackgroundsLiveDataInit();

    public BackgroundsLiveDataInit() {
        // Passes arity 0 to Kotlin's Lambda base.
        super(0);
    }

    @Override
    public final MutableLiveData<List<? extends Background>> invoke() {
        return new MutableLiveData<>();
    }
}
