/*
 * Checks the bottom tab sets that EditorTabsViewModel offers for each editor mode, comparing
 * titles resolved through Robolectric's resources. It also checks that the tabs carry their icons
 * and that each view model builds its own tabs.
 */
package app.editor.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.evrovex.puzzle.widget.ui.BottomNavigationBar;
import com.kuxin.pintushouzhang.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorTabsViewModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> titles(List<BottomNavigationBar.Tab> tabs) {
        List<String> titles = new ArrayList<>();
        for (BottomNavigationBar.Tab tab : tabs) {
            // Every tab in a fresh set must start unselected.
            assertFalse(tab.isSelected());
            titles.add(tab.getTitle());
        }
        return titles;
    }

    private List<String> strings(int... ids) {
        List<String> strings = new ArrayList<>();
        for (int id : ids) {
            strings.add(context.getString(id));
        }
        return strings;
    }

    @Test
    public void eachModeGetsItsTabSet() {
        EditorTabsViewModel viewModel = new EditorTabsViewModel();
        // Simple and basic modes share the same five tabs.
        List<String> five = strings(R.string.template, R.string.photo_filter, R.string.text, R.string.sticker, R.string.background);
        assertEquals(five, titles(viewModel.getSimpleTabs()));
        assertEquals(five, titles(viewModel.getBasicTabs()));
        // Full mode adds layout and border after template; ratio mode has ratio where full has
        // layout; border mode drops both layout and the filter tab.
        assertEquals(strings(R.string.template, R.string.layout, R.string.border, R.string.photo_filter, R.string.text, R.string.sticker, R.string.background),
                titles(viewModel.getFullTabs()));
        assertEquals(strings(R.string.template, R.string.ratio, R.string.border, R.string.photo_filter, R.string.text, R.string.sticker, R.string.background),
                titles(viewModel.getRatioTabs()));
        assertEquals(strings(R.string.template, R.string.border, R.string.text, R.string.sticker, R.string.background),
                titles(viewModel.getBorderTabs()));
    }

    @Test
    public void tabsCarryTheirIconsAndAreBuiltOncePerViewModel() {
        EditorTabsViewModel viewModel = new EditorTabsViewModel();
        // Index 1 of the ratio set is the ratio tab.
        BottomNavigationBar.Tab ratio = viewModel.getRatioTabs().get(1);
        assertEquals(R.drawable.ic_aspect_selected, ratio.getSelectedIconRes());
        assertEquals(R.drawable.ic_aspect_un_select, ratio.getUnselectedIconRes());
        // Repeated calls on one view model return equal lists.
        assertEquals(viewModel.getRatioTabs(), viewModel.getRatioTabs());
        // A reference comparison: a second view model builds its own Tab objects rather than
        // sharing the first one's.
        assertFalse(viewModel.getFullTabs().get(0) == new EditorTabsViewModel().getFullTabs().get(0));
    }
}
