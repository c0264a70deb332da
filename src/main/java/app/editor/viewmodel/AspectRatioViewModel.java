/*
 * Keeps the data for a ratio-and-layout picker: a fixed list of eight aspect ratios, a mutable
 * layout list mirrored into LiveData, and a listener slot. setLayouts refills the shared layout
 * list and publishes it. The LiveData is created through LayoutLiveDataInit the first time it is
 * accessed.
 */
package app.editor.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.kuxin.pintushouzhang.R;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;
import com.evrovex.puzzle.model.editor.AspectRatio;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import app.layout.LayoutPickerFragment;

import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import util.ResourceUtils;

/**
 * The ratio list is built once per instance. Seven entries use literal ratio labels, and the last
 * takes its label from a string resource when the view model is constructed.
 */
public final class AspectRatioViewModel extends ViewModel {

    // 比例列表数据，无数据同步
    public final List<AspectRatio> aspectRatios = CollectionsKt.listOf(
            new AspectRatio("1:1", R.drawable.ic_1_1_ratio_selected, R.drawable.ic_1_1_ratio_unselected),
            new AspectRatio("2:3", R.drawable.ic_2_3_ratio_selected, R.drawable.ic_2_3_ratio_unselected),
            new AspectRatio("3:2", R.drawable.ic_3_2_ratio_selected, R.drawable.ic_3_2_ratio_unselected),
            new AspectRatio("3:4", R.drawable.ic_3_4_ratio_selected, R.drawable.ic_3_4_ratio_unselected),
            new AspectRatio("4:3", R.drawable.ic_4_3_ratio_selected, R.drawable.ic_4_3_ratio_unselected),
            new AspectRatio("9:16", R.drawable.ic_9_16_ratio_selected, R.drawable.ic_9_16_ratio_unselected),
            new AspectRatio("16:9", R.drawable.ic_16_9_ratio_selected, R.drawable.ic_16_9_ratio_unselected),
            new AspectRatio(ResourceUtils.getString(R.string.wallpaper), R.drawable.ic_phone_ratio_selected, R.drawable.ic_phone_ratio_unselected)
    );

    // 布局列表数据
    public final List<LayoutListDto.LayoutInfoDto> layouts = new ArrayList<>();

    // 布局列表数据同步
    public final kotlin.Lazy layoutsLiveData = LazyKt.lazy(LayoutLiveDataInit.INSTANCE);

    // 结果监听器
    public LayoutPickerFragment.Builder layoutListener;

    /**
     * 获取比例列表
     *
     * @return 比例列表
     */
    public final List<AspectRatio> getAspectRatios() {
        return this.aspectRatios;
    }

    /**
     * 获取结果监听器
     *
     * @return 结果监听器
     */
    public final LayoutPickerFragment.Builder getLayoutListener() {
        // Null until setLayoutListener is called.
        return this.layoutListener;
    }

    /**
     * 获取布局列表
     *
     * @return 布局列表
     */
    public final List<LayoutListDto.LayoutInfoDto> getLayouts() {
        return this.layouts;
    }

    /**
     * 获取布局列表数据同步
     *
     * @return 布局列表数据同步
     */
    public final MutableLiveData<List<LayoutListDto.LayoutInfoDto>> getLayoutsLiveData() {
        // The first call invokes LayoutLiveDataInit to create the LiveData, and later calls return
        // that same instance, so every observer of this view model shares it.
        return (MutableLiveData) this.layoutsLiveData.getValue();
    }

    /**
     * 设置结果监听器
     *
     * @param listener 结果监听器
     */
    public final void setLayoutListener(LayoutPickerFragment.Builder listener) {
        this.layoutListener = listener;
    }

    /**
     * 设置布局列表
     *
     * @param list 布局列表
     */
    public final void setLayouts(List<LayoutListDto.LayoutInfoDto> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // Because the list is cleared before copying, the argument must not be this same list, or
        // addAll would copy nothing and leave it empty.
        this.layouts.clear();
        this.layouts.addAll(list);
        // Publishes the backing list itself, so observers hold the object that the next setLayouts
        // call clears and refills; setValue must run on the main thread.
        getLayoutsLiveData().setValue(this.layouts);
    }

}
