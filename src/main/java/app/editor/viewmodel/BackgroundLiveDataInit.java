/*
 * Zero-argument factory used as a lazy initializer: every invoke returns a fresh, empty
 * MutableLiveData for background lists, so each lazy holder gets its own LiveData even though they
 * share INSTANCE.
 */
package app.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.Background;

import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * MutableLiveData<List<Background>>的初始化实现，用于实现延时获取
 */
public final class BackgroundLiveDataInit extends Lambda<MutableLiveData<List<Background>>>
        implements kotlin.jvm.functions.Function0<MutableLiveData<List<Background>>> {

    public static final BackgroundLiveDataInit INSTANCE = new BackgroundLiveDataInit();

    public BackgroundLiveDataInit() {
        // Arity 0 matches Function0.
        super(0);
    }
    @Override
    public final MutableLiveData<List<Background>> invoke() {
        return new MutableLiveData<>();
    }

}
