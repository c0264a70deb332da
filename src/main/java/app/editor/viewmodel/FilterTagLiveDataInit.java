package app.editor.viewmodel;

import androidx.lifecycle.u_2;

import com.evrovex.puzzle.model.FilterTag;

import d9.m_2;

import java.util.List;

/**
 * u_2<List<FilterTag>>的初始化实现，用于实现延时获取
 */
public final class FilterTagLiveDataInit extends m_2<u_2<List<FilterTag>>>
        implements c9.a_2<u_2<List<FilterTag>>> {

    public static final FilterTagLiveDataInit INSTANCE = new FilterTagLiveDataInit();

    public FilterTagLiveDataInit() {
        super(0);
    }
    @Override
    public final u_2<List<FilterTag>> invoke() {
        // Builds a new object on each call. The singleton holds no state, so it can be shared.
        return new u_2<>();
    }

}
