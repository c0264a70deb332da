/*
 * Builds five bottom-bar tabs in the order template, photo filter, text, sticker, background, and
 * does it as a no-argument function so it can serve as a Kotlin lazy initializer. Each invoke call
 * creates fresh Tab objects and reads their titles from string resources at that moment. It pairs
 * every tab with a selected and an unselected drawable and leaves each one unselected.
 * EditorTabsViewModel wraps INSTANCE in basicTabs, so within one view model this list is built on
 * first access and then reused.
 */
package app.editor.tabs;

import kotlin.jvm.functions.Function0;

import com.kuxin.pintushouzhang.R;
import com.evrovex.App;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class BasicTabsFactory implements Function0<List<BottomNavigationBar.Tab>> {
    /**
     * Holds no state, so passing this one instance to lazy gives the same result as a new one, and
     * each invoke still makes new tabs.
     */
    public static final BasicTabsFactory INSTANCE = new BasicTabsFactory();

    public BasicTabsFactory() {
    }

    @Override
    public final List<BottomNavigationBar.Tab> invoke() {
        // The array size must match the five slots filled below, because any slot left unfilled
        // would become a null element in the returned list.
        BottomNavigationBar.Tab[] tabs = new BottomNavigationBar.Tab[5];
        App.Companion companion = App.Companion;

        BottomNavigationBar.Tab template = new BottomNavigationBar.Tab();
        template.setTitle(companion.getInstance().getString(R.string.template));
        template.setSelected(false);
        template.setSelectedIconRes(R.drawable.ic_template_selected);
        template.setUnselectedIconRes(R.drawable.ic_template_un_select);
        tabs[0] = template;

        BottomNavigationBar.Tab photoFilter = new BottomNavigationBar.Tab();
        photoFilter.setTitle(companion.getInstance().getString(R.string.photo_filter));
        photoFilter.setSelected(false);
        photoFilter.setSelectedIconRes(R.drawable.ic_photo_filter_selected);
        photoFilter.setUnselectedIconRes(R.drawable.ic_photo_filter_un_select);
        tabs[1] = photoFilter;

        BottomNavigationBar.Tab text = new BottomNavigationBar.Tab();
        text.setTitle(companion.getInstance().getString(R.string.text));
        text.setSelected(false);
        text.setSelectedIconRes(R.drawable.ic_font_selected);
        text.setUnselectedIconRes(R.drawable.ic_font_un_select);
        tabs[2] = text;

        BottomNavigationBar.Tab sticker = new BottomNavigationBar.Tab();
        sticker.setTitle(companion.getInstance().getString(R.string.sticker));
        sticker.setSelected(false);
        sticker.setSelectedIconRes(R.drawable.ic_sticker_selected);
        sticker.setUnselectedIconRes(R.drawable.ic_sticker_un_select);
        tabs[3] = sticker;

        BottomNavigationBar.Tab background = new BottomNavigationBar.Tab();
        background.setTitle(companion.getInstance().getString(R.string.background));
        background.setSelected(false);
        background.setSelectedIconRes(R.drawable.ic_bg_selected);
        background.setUnselectedIconRes(R.drawable.ic_bg_un_select);
        tabs[4] = background;
        // listOf over an array gives a fixed-size list backed by that array, so elements can be
        // replaced but add or remove throws UnsupportedOperationException, unlike the ArrayList
        // returned by BorderTabsFactory.
        return CollectionsKt.listOf(tabs);
    }
}
