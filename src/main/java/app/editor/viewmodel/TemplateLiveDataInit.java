package app.editor.viewmodel;

import androidx.lifecycle.u_2;

import com.evrovex.puzzle.helper.net.dto.TemplateListDto;

import d9.m_2;

import java.util.List;

/**
 * u_2<List<TemplateListDto.Template>>的初始化实现，用于实现延时获取
 */
public final class TemplateLiveDataInit extends m_2<u_2<List<TemplateListDto.Template>>>
        implements c9.a_2<u_2<List<TemplateListDto.Template>>> {
    public static final TemplateLiveDataInit INSTANCE = new TemplateLiveDataInit();

    public TemplateLiveDataInit() {
        super(0);
    }
    @Override
    public final u_2<List<TemplateListDto.Template>> invoke() {
        // Builds a new object on each call. INSTANCE keeps no state, so one shared instance serves
        // every view model.
        return new u_2<>();
    }

}
