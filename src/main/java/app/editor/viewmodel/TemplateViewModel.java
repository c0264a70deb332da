/*
 * Tracks paged template loading: the page number, whether more pages remain, and the template list
 * mirrored into a lazily created LiveData. The paging fields are plain values that callers read
 * and update themselves; of the setters, only setTemplates notifies observers.
 */
package app.editor.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.helper.net.dto.TemplateListDto;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyKt;

/**
 * 模板视图模型
 */
public final class TemplateViewModel extends ViewModel {

    // 数据获取页码
    public int page = 1;

    // 是否还有更多数据
    public boolean hasMore;

    // 模板列表数据
    public final List<TemplateListDto.Template> templates = new ArrayList<>();

    // 模板列表数据同步
    public final kotlin.Lazy templatesLiveData = LazyKt.lazy(TemplateLiveDataInit.INSTANCE);

    /**
     * 获取是否有更多数据
     *
     * @return 是否有更多数据
     */
    public final boolean isHasMore() {
        // False until setHasMore(true) is called.
        return hasMore;
    }

    /**
     * 获取当前页
     *
     * @return 当前页
     */
    public final int getPage() {
        // Starts at 1, and setPage stores any value without range checks.
        return page;
    }

    /**
     * 获取模板列表
     *
     * @return 模板列表
     */
    public final List<TemplateListDto.Template> getTemplates() {
        return templates;
    }

    /**
     * 获取模板列表同步
     *
     * @return 模板列表同步
     */
    public final MutableLiveData<List<TemplateListDto.Template>> getTemplatesLiveData() {
        // Created by TemplateLiveDataInit on the first call and reused after that.
        return (MutableLiveData) templatesLiveData.getValue();
    }

    /**
     * 设置是否有更多数据
     *
     * @param hasMore 是否有更多数据
     */
    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * 设置页
     *
     * @param page 页
     */
    public final void setPage(int page) {
        this.page = page;
    }

    /**
     * 设置模板列表
     * <p>
     * 模板列表更新需要同时触发同步更新
     *
     * @param templateList 模板列表
     */
    public final void setTemplates(List<TemplateListDto.Template> templateList) {
        Intrinsics.checkNotNullParameter(templateList, "templateList");
        this.templates.clear();
        // Replaces rather than appends: after loading page 2, page 1 items remain only if the
        // caller passes them in too. Passing this same list would empty it.
        this.templates.addAll(templateList);
        // Emits the backing list itself; call this on the main thread.
        getTemplatesLiveData().setValue(this.templates);
    }

}
