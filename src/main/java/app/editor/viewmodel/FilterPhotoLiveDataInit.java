package app.editor.viewmodel;

import androidx.lifecycle.u_2;

import d9.m_2;

import java.util.List;

import filter.FilterItem;

/**
 * u_2<List<FilterItem>>的初始化实现，用于实现延时获取
 */
public final class FilterPhotoLiveDataInit extends m_2<u_2<List<FilterItem>>>
    implements c9.a_2<u_2<List<FilterItem>>> {
    public static final FilterPhotoLiveDataInit INSTANCE = new FilterPhotoLiveDataInit();

    public FilterPhotoLiveDataInit() {
        super(0);
    }
    @Override
    public final u_2<List<FilterItem>> invoke() {
        // Builds a new object on each call. The singleton holds no state, so it can be shared.
        return new u_2<>();
    }
}
