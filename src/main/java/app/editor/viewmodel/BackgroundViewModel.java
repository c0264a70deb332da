/*
 * Holds a background list and an editing flag for a view model scope. setBackgrounds refills the
 * list in place and pushes it into a LiveData that is created on first access.
 */
package app.editor.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.Background;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyKt;

/**
 * 背景视图模型
 */
public final class BackgroundViewModel extends ViewModel {

    // 是否是编辑界面模式
    public boolean editing;

    // 背景模型列表
    public final List<Background> backgrounds = new ArrayList<>();

    // 背景模型同步
    public final kotlin.Lazy backgroundsLiveData = LazyKt.lazy(BackgroundLiveDataInit.INSTANCE);

    /**
     * 获取背景模型列表
     *
     * @return 背景模型列表
     */
    public final List<Background> getBackgrounds() {
        return backgrounds;
    }

    /**
     * 获取背景模型同步
     *
     * @return 背景模型同步
     */
    public final MutableLiveData<List<Background>> getBackgroundsLiveData() {
        // Created by BackgroundLiveDataInit on the first call and reused afterwards.
        return (MutableLiveData) this.backgroundsLiveData.getValue();
    }

    public final boolean isEditing() {
        // False until setEditing(true) is called.
        return editing;
    }

    /**
     * 设置是否是编辑界面模式
     *
     * @param editing 是否是编辑界面模式
     */
    public final void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * 设置背景模型列表
     * <p>
     * 背景模型列表更新需要同时触发同步更新
     *
     * @param backgroundList 背景模型列表
     */
    public final void setBackgrounds(List<Background> backgroundList) {
        Intrinsics.checkNotNullParameter(backgroundList, "backgroundList");
        this.backgrounds.clear();
        // Must not be given this same list: clear runs first, so addAll would then copy nothing.
        this.backgrounds.addAll(backgroundList);
        // Emits the same list object each time, so observers see later in-place changes; this must
        // run on the main thread.
        getBackgroundsLiveData().setValue(this.backgrounds);
    }

}
