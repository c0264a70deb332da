/*
 * Checks the bottom-bar panels hosted in a parent fragment that records each event they send as a
 * string. Each test shows a panel through PanelHost, clicks its views, and compares the parent's
 * event list with the expected order. The template and filter panels load from the local resource
 * server, so those tests wait for their lists to fill. The ratio test also swaps in the
 * transparency panel in the same container.
 */
package app.ui.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import adapter.FilterTagAdapter;
import com.evrovex.App;
import com.evrovex.puzzle.helper.net.dto.TemplateListDto;
import com.evrovex.puzzle.model.Filter;
import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.Arrays;
import java.util.List;

import net.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.adapter.TemplateAdapter;
import panels.PanelHost;
import resourceserver.ResourceServer;

@RunWith(RobolectricTestRunner.class)
public class BottomPanelsTest {
    /**
     * A new host for each test, since JUnit makes a new instance per test method.
     */
    private final PanelHost host = new PanelHost();

    @Before
    public void startServer() throws Exception {
        ApiClient.setBaseUrl(ResourceServer.start());
    }

    @Test
    public void ratioButtonsReportTheirTitleAndTheTransparencyBarItsValue() {
        AspectRatioFragment ratios = new AspectRatioFragment.Builder().build();
        PanelHost.Parent parent = host.showInParent(ratios);
        // Each ratio button reports its title; the last one comes from a string resource, so the
        // expected list reads it the same way.
        for (int id : new int[]{R.id.fl43Ratio, R.id.fl11Ratio, R.id.fl169Ratio, R.id.flSourceRatio}) {
            ratios.requireView().findViewById(id).performClick();
        }
        TransparentFragment alpha = TransparentFragment.Companion.newInstance();
        // commitNow puts the transparency panel in the ratio panel's container at once, so its
        // seek bar exists for the next line.
        parent.getChildFragmentManager().beginTransaction().replace(ratios.getId(), alpha).commitNow();
        ((IndicatorSeekBar) alpha.requireView().findViewById(R.id.sbTransparent)).setProgress(35f);

        // Setting the seek bar to 35 yields one event, "alpha 35".
        assertEquals(Arrays.asList("ratio 4:3", "ratio 1:1", "ratio 16:9", "ratio " + App.Companion.getInstance().getString(R.string.pic_original_ratio),
                "alpha 35"), parent.events);
    }

    @Test
    public void templateListShowsTheServersTemplatesForThePhotoCountAndReportsAPick() {
        PanelHost.Parent parent = host.showInParent(new TemplateFragment.Builder().photoCount(2).build());
        RecyclerView list = parent.requireView().findViewById(R.id.rvTemplate);
        // For two photos the server is expected to give t1 and t3, in that order.
        host.waitUntil(() -> PanelHost.count(list) == 2);
        List<TemplateListDto.Template> shown = ((TemplateAdapter) list.getAdapter()).getData();
        assertEquals("t1 t3", shown.get(0).getTemplateId() + " " + shown.get(1).getTemplateId());

        host.click(list, 1);
        host.waitUntil(() -> parent.events.contains("template t3"));
        // Tapping the second template selects it and deselects the first, so one template is
        // selected at a time.
        assertTrue(shown.get(1).isSelected());
        assertFalse(shown.get(0).isSelected());
    }

    @Test
    public void filterPanelGroupsTheServersFiltersByTagAndAppliesAPickWithItsLut() {
        PanelHost.Parent parent = host.showInParent(new FilterFragment.Builder().showDismissButton().build());
        RecyclerView list = parent.requireView().findViewById(R.id.tagList);
        // The list shows four rows while the tab layout has two children; position 2 has item type
        // 1, a different kind of row from the filter at position 1.
        host.waitUntil(() -> PanelHost.count(list) == 4);
        FilterTagAdapter adapter = (FilterTagAdapter) list.getAdapter();
        assertEquals(2, ((android.view.ViewGroup) parent.requireView().findViewById(R.id.dslTabLayout)).getChildCount());
        assertEquals(1, adapter.getData().get(2).getItemType());

        host.click(list, 1);
        host.waitUntil(() -> parent.events.contains("filter f3"));
        Filter picked = (Filter) adapter.getData().get(1);
        // The picked filter's file is stored with content and the row is marked selected.
        assertTrue(picked.getFilterFile(host.activity).length() > 0);
        assertTrue(adapter.isSelected(1));

        // With showDismissButton all three buttons are visible; each click adds its event after
        // the filter pick.
        for (int id : new int[]{R.id.confirmLayout, R.id.resetLayout, R.id.clearLayout}) {
            View button = parent.requireView().findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
        }
        assertEquals(Arrays.asList("filter f3", "confirm", "reset", "clear"), parent.events);
        // After reset and clear the filter row is no longer selected.
        assertFalse(adapter.isSelected(1));
    }
}
