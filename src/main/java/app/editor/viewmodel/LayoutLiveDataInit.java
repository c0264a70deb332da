package app.editor.viewmodel;

import androidx.lifecycle.u_2;

import com.evrovex.puzzle.helper.net.dto.LayoutListDto;

import d9.m_2;

import java.util.List;

/**
 * u_2<List<LayoutInfoDto>>的初始化实现，用于实现延时获取
 */
public final class LayoutLiveDataInit extends m_2<u_2<List<LayoutListDto.LayoutInfoDto>>>
        implements c9.a_2<u_2<List<LayoutListDto.LayoutInfoDto>>> {

    public static final LayoutLiveDataInit INSTANCE = new LayoutLiveDataInit();

    public LayoutLiveDataInit() {
        super(0);
    }
    @Override
    public final u_2<List<LayoutListDto.LayoutInfoDto>> invoke() {
        // Builds a new object on each call. INSTANCE keeps no state, so one shared instance serves
        // every view model.
        return new u_2<>();
    }

}
