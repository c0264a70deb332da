/*
 * Builds the largest tab set, seven tabs in the order template, layout, border, photo filter,
 * text, sticker, background, and returns it as a new ArrayList each time invoke runs. Every tab
 * takes its title from a string resource at invoke time, has one drawable for the selected state
 * and one for the unselected state, and starts unselected. The class is a Function0 so that
 * EditorTabsViewModel can pass INSTANCE to lazy for fullTabs.
 */
package app.editor.tabs;

import kotlin.jvm.functions.Function0;

import com.kuxin.pintushouzhang.R;
import com.evrovex.App;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;

import java.util.ArrayList;
import java.util.List;

public final class FullTabsFactory implements Function0<List<BottomNavigationBar.Tab>> {
    public static final FullTabsFactory INSTANCE = new FullTabsFactory();

    public FullTabsFactory() {
    }

    @Override
    public final List<BottomNavigationBar.Tab> invoke() {
        // The order of the add calls below is the list order. Here index 1 is the layout tab,
        // while RatioTabsFactory puts ratio at that index and keeps the other six tabs in the same
        // places.
        List<BottomNavigationBar.Tab> list = new ArrayList<>();
        // Each title lookup goes through getInstance, so the strings reflect the resources in
        // effect when invoke runs, not when the class loads.
        App.Companion companion = App.Companion;

        BottomNavigationBar.Tab template = new BottomNavigationBar.Tab();
        template.setTitle(companion.getInstance().getString(R.string.template));
        // This is set explicitly so that no tab in a fresh list is marked selected, and the active
        // tab is kept in the view model's selectedTab instead.
        template.setSelected(false);
        template.setSelectedIconRes(R.drawable.ic_template_selected);
        template.setUnselectedIconRes(R.drawable.ic_template_un_select);
        list.add(template);

        BottomNavigationBar.Tab layout = new BottomNavigationBar.Tab();
        layout.setTitle(companion.getInstance().getString(R.string.layout));
        layout.setSelected(false);
        layout.setSelectedIconRes(R.drawable.ic_layout_selected);
        layout.setUnselectedIconRes(R.drawable.ic_layout_un_select);
        list.add(layout);

        BottomNavigationBar.Tab border = new BottomNavigationBar.Tab();
        border.setTitle(companion.getInstance().getString(R.string.border));
        border.setSelected(false);
        border.setSelectedIconRes(R.drawable.ic_border_selected);
        border.setUnselectedIconRes(R.drawable.ic_border_un_select);
        list.add(border);

        BottomNavigationBar.Tab photoFilter = new BottomNavigationBar.Tab();
        photoFilter.setTitle(companion.getInstance().getString(R.string.photo_filter));
        photoFilter.setSelected(false);
        photoFilter.setSelectedIconRes(R.drawable.ic_photo_filter_selected);
        photoFilter.setUnselectedIconRes(R.drawable.ic_photo_filter_un_select);
        list.add(photoFilter);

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
