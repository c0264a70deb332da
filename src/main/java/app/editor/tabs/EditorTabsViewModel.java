/*
 * Keeps the editor's bottom-bar state in an androidx ViewModel so it outlives configuration
 * changes of its owner. That state covers the chosen tab, the template, the layout mode, a label,
 * a title, a count and a string list. Five tab variants are exposed through Kotlin lazy holders,
 * and each is built by its factory on the first getter call. Later calls return the same list and
 * the same Tab objects, so selection flags set on a tab persist. Fields are public and also have
 * getters and setters, except that pageIndex has neither and list has only a getter.
 */
package app.editor.tabs;

import androidx.lifecycle.ViewModel;

import com.evrovex.puzzle.model.editor.TemplateModel;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;

import editor.EditorDefaults;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class EditorTabsViewModel extends ViewModel {
    public String label = "";

    /**
     * 当前选中的Tab
     */
    public BottomNavigationBar.Tab selectedTab;

    public TemplateModel template;

    public int pageIndex = 1;

    /**
     * Defaults to the template tool id from EditorDefaults rather than zero.
     */
    public int layoutMode = EditorDefaults.ToolIds.getTemplateTool();

    public ArrayList<String> list = new ArrayList<>();

    public String title = "";

    public int count = 1;

    /**
     * lazy in its default mode synchronizes the first build, so concurrent first calls still run
     * the factory only once per holder.
     */
    public final Lazy<List<BottomNavigationBar.Tab>> simpleTabs = LazyKt.lazy(SimpleTabsFactory.INSTANCE);

    public final Lazy<List<BottomNavigationBar.Tab>> basicTabs = LazyKt.lazy(BasicTabsFactory.INSTANCE);

    public final Lazy<List<BottomNavigationBar.Tab>> fullTabs = LazyKt.lazy(FullTabsFactory.INSTANCE);

    public final Lazy<List<BottomNavigationBar.Tab>> ratioTabs = LazyKt.lazy(RatioTabsFactory.INSTANCE);

    public final Lazy<List<BottomNavigationBar.Tab>> borderTabs = LazyKt.lazy(BorderTabsFactory.INSTANCE);

    public final String getLabel() {
        return label;
    }

    public final BottomNavigationBar.Tab getSelectedTab() {
        return selectedTab;
    }

    public final TemplateModel getTemplate() {
        return template;
    }

    public final ArrayList<String> getList() {
        return list;
    }

    public final int getLayoutMode() {
        return layoutMode;
    }

    public final String getTitle() {
        return title;
    }

    public final List<BottomNavigationBar.Tab> getFullTabs() {
        // The first call runs FullTabsFactory, and every later call returns the cached seven-tab
        // list with the same Tab objects.
        return fullTabs.getValue();
    }

    public final List<BottomNavigationBar.Tab> getRatioTabs() {
        return ratioTabs.getValue();
    }

    public final int getCount() {
        return count;
    }

    public final List<BottomNavigationBar.Tab> getBorderTabs() {
        return borderTabs.getValue();
    }

    public final List<BottomNavigationBar.Tab> getSimpleTabs() {
        return simpleTabs.getValue();
    }

    public final List<BottomNavigationBar.Tab> getBasicTabs() {
        return basicTabs.getValue();
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setSelectedTab(BottomNavigationBar.Tab selectedTab) {
        this.selectedTab = selectedTab;
    }

    public final void setTemplate(TemplateModel template) {
        this.template = template;
    }

    public final void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
