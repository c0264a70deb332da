/*
 * Lazy initializer for color lists: each invoke creates a new empty MutableLiveData, so the single
 * shared INSTANCE still gives every ColorViewModel its own LiveData.
 */
package app.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.ColorModel;

import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * MutableLiveData<List<ColorModel>>的初始化实现，用于实现延时获取
 */
public final class ColorLiveDataInit extends Lambda<MutableLiveData<List<ColorModel>>> implements kotlin.jvm.functions.Function0<MutableLiveData<List<ColorModel>>> {

    public static final ColorLiveDataInit INSTANCE = new ColorLiveDataInit();

    public ColorLiveDataInit() {
        // Arity 0 for Function0.
        super(0);
    }
    @Override
    public final MutableLiveData<List<ColorModel>> invoke() {
        return new MutableLiveData<>();
    }

}
