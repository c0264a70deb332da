/*
 * Lazy initializer for filter tag lists: invoke builds a fresh empty MutableLiveData on each call,
 * so reusing the single INSTANCE shares no state.
 */
package app.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.FilterTag;

import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * MutableLiveData<List<FilterTag>>的初始化实现，用于实现延时获取
 */
public final class FilterTagLiveDataInit extends Lambda<MutableLiveData<List<FilterTag>>>
        implements kotlin.jvm.functions.Function0<MutableLiveData<List<FilterTag>>> {

    public static final FilterTagLiveDataInit INSTANCE = new FilterTagLiveDataInit();

    public FilterTagLiveDataInit() {
        // Declares arity 0, as Function0 requires.
        super(0);
    }
    @Override
    public final MutableLiveData<List<FilterTag>> invoke() {
        return new MutableLiveData<>();
    }

}
