/*
 * Stores the selectable colors and republishes them through a lazily created LiveData whenever
 * setColors replaces the contents.
 */
package app.editor.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.ColorModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyKt;

/**
 * 颜色列表视图模型
 */
public final class ColorViewModel extends ViewModel {

    // 可选颜色列表
    public List<ColorModel> colors = new ArrayList<>();

    // 颜色列表数据同步
    public final kotlin.Lazy colorsLiveData = LazyKt.lazy(ColorLiveDataInit.INSTANCE);

    /**
     * 获取颜色模型列表
     *
     * @return 颜色模型列表
     */
    public final List<ColorModel> getColors() {
        return colors;
    }

    /**
     * 获取颜色模型列表LIVE
     *
     * @return 颜色模型列表LIVE
     */
    public final MutableLiveData<List<ColorModel>> getColorsLiveData() {
        // The first call creates the LiveData via ColorLiveDataInit, and later calls return it.
        return (MutableLiveData) colorsLiveData.getValue();
    }

    /**
     * 设置颜色模型列表
     * <p>
     * 颜色模型列表更新需要同时触发LIVE更新
     *
     * @param colorList 颜色模型列表
     */
    public final void setColors(List<ColorModel> colorList) {
        Intrinsics.checkNotNullParameter(colorList, "colorList");
        // Clearing before copying empties the list if the caller passes this same list back in.
        this.colors.clear();
        this.colors.addAll(colorList);
        // Observers receive the backing list itself, not a copy; call this from the main thread.
        getColorsLiveData().setValue(this.colors);
    }

}
