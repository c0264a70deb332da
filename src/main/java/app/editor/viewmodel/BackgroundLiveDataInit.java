package app.editor.viewmodel;

import androidx.lifecycle.u_2;

import com.evrovex.puzzle.model.Background;

import d9.m_2;

import java.util.List;

/**
 * u_2<List<Background>>的初始化实现，用于实现延时获取
 */
public final class BackgroundLiveDataInit extends m_2<u_2<List<Background>>>
        implements c9.a_2<u_2<List<Background>>> {

    public static final BackgroundLiveDataInit INSTANCE = new BackgroundLiveDataInit();

    public BackgroundLiveDataInit() {
        super(0);
    }
    @Override
    public final u_2<List<Background>> invoke() {
        // Builds a new object on each call. INSTANCE keeps no state, so it can be shared.
        return new u_2<>();
    }

}
