/*
 * Supplies the LiveData for template lists on first lazy access. Because invoke constructs a new
 * empty MutableLiveData on each call, the shared INSTANCE holds no list state.
 */
package app.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.helper.net.dto.TemplateListDto;

import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * MutableLiveData<List<TemplateListDto.Template>>的初始化实现，用于实现延时获取
 */
public final class TemplateLiveDataInit extends Lambda<MutableLiveData<List<TemplateListDto.Template>>>
        implements kotlin.jvm.functions.Function0<MutableLiveData<List<TemplateListDto.Template>>> {
    public static final TemplateLiveDataInit INSTANCE = new TemplateLiveDataInit();

    public TemplateLiveDataInit() {
        // Arity 0, matching the Function0 interface.
        super(0);
    }
    @Override
    public final MutableLiveData<List<TemplateListDto.Template>> invoke() {
        return new MutableLiveData<>();
    }

}
