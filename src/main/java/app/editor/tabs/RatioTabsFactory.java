/*
 * Builds seven tabs in the order template, ratio, border, photo filter, text, sticker, background,
 * and returns them as a new ArrayList on every invoke. Titles are read from string resources when
 * invoke runs. Each tab carries a selected and an unselected drawable and starts unselected.
 * EditorTabsViewModel passes INSTANCE to lazy as ratioTabs, so one view model builds this list
 * once and then hands out the same Tab objects.
 */
package app.editor.tabs;

import kotlin.jvm.functions.Function0;

import com.kuxin.pintushouzhang.R;
import com.evrovex.App;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;

import java.util.ArrayList;
import java.util.List;

public final class RatioTabsFactory implements Function0<List<BottomNavigationBar.Tab>> {
    /**
     * Holds no state, so this single instance gives the same result as a new one, and each invoke
     * still creates new Tab objects.
     */
    public static final RatioTabsFactory INSTANCE = new RatioTabsFactory();

    public RatioTabsFactory() {
    }

    @Override
    public final List<BottomNavigationBar.Tab> invoke() {
        // This list is mutable, unlike the fixed-size lists from SimpleTabsFactory and
        // BasicTabsFactory, so tabs can later be added to or removed from the cached list.
        List<BottomNavigationBar.Tab> list = new ArrayList<>();
        App.Companion companion = App.Companion;

        BottomNavigationBar.Tab template = new BottomNavigationBar.Tab();
        template.setTitle(companion.getInstance().getString(R.string.template));
        template.setSelected(false);
        template.setSelectedIconRes(R.drawable.ic_template_selected);
        template.setUnselectedIconRes(R.drawable.ic_template_un_select);
        list.add(template);

        // The ratio tab takes slot 1, which is the position FullTabsFactory gives to layout, and
        // its title is paired with the aspect drawables.
        BottomNavigationBar.Tab ratio = new BottomNavigationBar.Tab();
        ratio.setTitle(companion.getInstance().getString(R.string.ratio));
        ratio.setSelected(false);
        ratio.setSelectedIconRes(R.drawable.ic_aspect_selected);
        ratio.setUnselectedIconRes(R.drawable.ic_aspect_un_select);
        list.add(ratio);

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
        // The method returns the same list it filled, and it keeps no other reference to it, so
        // the caller owns the list.
        return list;
    }
}
