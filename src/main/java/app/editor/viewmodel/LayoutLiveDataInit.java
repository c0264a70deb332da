/*
 * Lazy initializer for the layout info lists used by AspectRatioViewModel. Each invoke returns a
 * new empty MutableLiveData, so the one shared INSTANCE never makes two view models share a
 * LiveData.
 */
package app.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.helper.net.dto.LayoutListDto;

import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * MutableLiveData<List<LayoutInfoDto>>的初始化实现，用于实现延时获取
 */
public final class LayoutLiveDataInit extends Lambda<MutableLiveData<List<LayoutListDto.LayoutInfoDto>>>
        implements kotlin.jvm.functions.Function0<MutableLiveData<List<LayoutListDto.LayoutInfoDto>>> {

    public static final LayoutLiveDataInit INSTANCE = new LayoutLiveDataInit();

    public LayoutLiveDataInit() {
        // Arity 0 to match Function0.
        super(0);
    }
    @Override
    public final MutableLiveData<List<LayoutListDto.LayoutInfoDto>> invoke() {
        return new MutableLiveData<>();
    }

}
