package app.editor.viewmodel;

import androidx.lifecycle.u_2;

import com.evrovex.puzzle.model.ColorModel;

import d9.m_2;

import java.util.List;

/**
 * u_2<List<ColorModel>>的初始化实现，用于实现延时获取
 */
public final class ColorLiveDataInit extends m_2<u_2<List<ColorModel>>> implements c9.a_2<u_2<List<ColorModel>>> {

    public static final ColorLiveDataInit INSTANCE = new ColorLiveDataInit();

    public ColorLiveDataInit() {
        super(0);
    }
    @Override
    public final u_2<List<ColorModel>> invoke() {
        // Returns a new object on every call. This class keeps no state, so one shared INSTANCE is
        // enough.
        return new u_2<>();
    }

}
