/*
 * Holds filter-screen state: an enabled flag, the chosen tag, and two lists (tags and filter
 * items), each mirrored into its own lazily created LiveData. setTags and setFilters refill their
 * list in place and publish it. The flag and the tag are plain fields with no LiveData.
 */
package app.editor.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.model.FilterTag;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import adapter.FilterItem;

import kotlin.LazyKt;

/**
 * 滤镜视图模型
 */
public final class FilterViewModel extends ViewModel {

    // 是否使能滤镜
    public boolean filterEnabled;

    // 选择的标签
    public String selectedTag = "";

    // 标签列表数据
    public final List<FilterTag> tags = new ArrayList<>();

    // 标签列表数据同步
    public final kotlin.Lazy tagsLiveData = LazyKt.lazy(FilterTagLiveDataInit.INSTANCE);

    // 滤镜列表数据
    public final List<FilterItem> filters = new ArrayList<>();

    // 滤镜列表数据同步
    public final kotlin.Lazy filtersLiveData = LazyKt.lazy(FilterPhotoLiveDataInit.INSTANCE);

    /**
     * 获取选择的标签
     *
     * @return 选择的标签
     */
    public final String getSelectedTag() {
        // Never null, because the field starts non-null and the setter rejects null.
        return selectedTag;
    }

    /**
     * 获取滤镜列表
     *
     * @return 滤镜列表
     */
    public final List<FilterItem> getFilters() {
        return filters;
    }

    /**
     * 获取滤镜列表数据同步
     *
     * @return 滤镜列表数据同步
     */
    public final MutableLiveData<List<FilterItem>> getFiltersLiveData() {
        // Created by FilterPhotoLiveDataInit on the first call, then reused.
        return (MutableLiveData) filtersLiveData.getValue();
    }

    /**
     * 获取标签条目列表
     *
     * @return 标签条目列表
     */
    public final List<FilterTag> getTags() {
        return tags;
    }

    /**
     * 获取标签条目数据同步
     *
     * @return 标签条目数据同步
     */
    public final MutableLiveData<List<FilterTag>> getTagsLiveData() {
        // Created by FilterTagLiveDataInit on the first call, then reused.
        return (MutableLiveData) tagsLiveData.getValue();
    }

    public final boolean isFilterEnabled() {
        // False until setFilterEnabled(true) runs; changing it notifies no observer.
        return filterEnabled;
    }

    /**
     * 设置选择的标签
     *
     * @param selectedTag 选择的标签
     */
    public final void setSelectedTag(final String selectedTag) {
        Intrinsics.checkNotNullParameter(selectedTag, "<set-?>");
        // Changing the tag leaves both the tag list and the filter list untouched.
        this.selectedTag = selectedTag;
    }

    public final void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    /**
     * 设置滤镜列表
     * <p>
     * 滤镜列表更新需要同时触发同步更新
     *
     * @param photoFilterList 滤镜列表
     */
    public final void setFilters(List<? extends FilterItem> photoFilterList) {
        // A list of any FilterItem subtype is accepted and its items are copied in. Passing the
        // backing list itself would leave it empty, because clear runs first.
        Intrinsics.checkNotNullParameter(photoFilterList, "photoFilterList");
        this.filters.clear();
        this.filters.addAll(photoFilterList);
        getFiltersLiveData().setValue(this.filters);
    }

    /**
     * 设置标签条目列表
     * <p>
     * 标签条目列表更新需要同时触发同步更新
     *
     * @param tagList 标签条目列表
     */
    public final void setTags(List<FilterTag> tagList) {
        Intrinsics.checkNotNullParameter(tagList, "tagList");
        this.tags.clear();
        this.tags.addAll(tagList);
        // Publishes the backing list object, so observers see later in-place refills; main thread
        // only.
        getTagsLiveData().setValue(this.tags);
    }

}
