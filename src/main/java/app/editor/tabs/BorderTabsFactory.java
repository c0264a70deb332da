/*
 * Builds the five tabs template, border, text, sticker and background for the bottom bar, and
 * returns them as a new mutable ArrayList on every invoke call. Titles come from string resources
 * read when invoke runs. Each tab gets a selected and an unselected drawable and starts
 * unselected. EditorTabsViewModel feeds INSTANCE to lazy as borderTabs, so one view model builds
 * this list only once.
 */
package app.editor.tabs;

import kotlin.jvm.functions.Function0;

import com.kuxin.pintushouzhang.R;
import com.evrovex.App;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;

import java.util.ArrayList;
import java.util.List;

public final class BorderTabsFactory implements Function0<List<BottomNavigationBar.Tab>> {
    public static final BorderTabsFactory INSTANCE = new BorderTabsFactory();

    public BorderTabsFactory() {
    }

    @Override
    public final List<BottomNavigationBar.Tab> invoke() {
        // This is a mutable ArrayList, so whoever holds the cached list can add or remove tabs,
        // and later getBorderTabs calls on the same view model will see those changes.
        List<BottomNavigationBar.Tab> list = new ArrayList<>();
        App.Companion companion = App.Companion;

        BottomNavigationBar.Tab template = new BottomNavigationBar.Tab();
        template.setTitle(companion.getInstance().getString(R.string.template));
        template.setSelected(false);
        template.setSelectedIconRes(R.drawable.ic_template_selected);
        template.setUnselectedIconRes(R.drawable.ic_template_un_select);
        list.add(template);

        BottomNavigationBar.Tab border = new BottomNavigationBar.Tab();
        border.setTitle(companion.getInstance().getString(R.string.border));
        // The tab starts unselected like every other tab, and the active tab is tracked separately
        // by selectedTab in EditorTabsViewModel.
        border.setSelected(false);
        border.setSelectedIconRes(R.drawable.ic_border_selected);
        border.setUnselectedIconRes(R.drawable.ic_border_un_select);
        list.add(border);

        BottomNavigationBar.Tab text = new BottomNavigationBar.Tab();
        text.setTitle(companion.getInstance().getString(R.string.text));
        text.setSelected(false);
        text.setSelectedIconRes(R.drawable.ic_font_selected);
        text.setUnselectedIconRes(R.drawable.ic_font_un_select);
        list.add(text);

        BottomNavigationBar.Tab sticker = new BottomNavigationBar.Tab();
        sticker.setTitle(companion.getInstance().getString(R.string.sticker));
        sticker.setSelected(false);
        sticker.setSelectedIconRes(R.drawable.ic_sticker_selected);
        sticker.setUnselectedIconRes(R.drawable.ic_sticker_un_select);
        list.add(sticker);

        BottomNavigationBar.Tab background = new BottomNavigationBar.Tab();
        background.setTitle(companion.getInstance().getString(R.string.background));
        background.setSelected(false);
        background.setSelectedIconRes(R.drawable.ic_bg_selected);
        background.setUnselectedIconRes(R.drawable.ic_bg_un_select);
        list.add(background);
        return list;
    }
}
