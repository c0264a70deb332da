/*
 * Zero-argument factory for a lazy FilterItem LiveData. Each invoke returns a new empty
 * MutableLiveData, so lazy holders that share INSTANCE still own separate objects.
 */
package app.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Lambda;

import java.util.List;

import adapter.FilterItem;

/**
 * MutableLiveData<List<FilterItem>>的初始化实现，用于实现延时获取
 */
public final class FilterPhotoLiveDataInit extends Lambda<MutableLiveData<List<FilterItem>>>
    implements kotlin.jvm.functions.Function0<MutableLiveData<List<FilterItem>>> {
    public static final FilterPhotoLiveDataInit INSTANCE = new FilterPhotoLiveDataInit();

    public FilterPhotoLiveDataInit() {
        // Arity 0 matches Function0.
        super(0);
    }
    @Override
    public final MutableLiveData<List<FilterItem>> invoke() {
        return new MutableLiveData<>();
    }
}
