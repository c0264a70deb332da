/*
 * Runs LayoutPickerFragment in a Robolectric activity against the local resource server. The first
 * test checks that the picker lists the layouts for two photos and passes taps to its builder
 * callbacks. It also checks that each list keeps one item decoration through a pause and resume.
 * The second checks that after the activity is recreated, only the picker built again is hosted.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.puzzle.helper.net.dto.LayoutListDto;
import com.evrovex.puzzle.model.editor.AspectRatio;
import com.kuxin.pintushouzhang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import net.api.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import panels.PanelHost;
import resourceserver.ResourceServer;

@RunWith(RobolectricTestRunner.class)
public class LayoutPickerTest {

    @Test
    public void pickerListsTheServersLayoutsForThePhotoCountAndReportsPicks() throws Exception {
        // Starts the server and points the API client at the base URL it returns, so the picker's
        // fetch reaches it.
        ApiClient.setBaseUrl(ResourceServer.start());
        PanelHost host = new PanelHost();
        List<String> loaded = new ArrayList<>();
        List<Object> picked = new ArrayList<>();
        LayoutPickerFragment picker = new LayoutPickerFragment.Builder()
                .setPhotoCount(2)
                .setLayoutsCallback((List<LayoutListDto.LayoutInfoDto> layouts) -> {
                    for (LayoutListDto.LayoutInfoDto layout : layouts) loaded.add(layout.getLayoutId());
                    return Unit.INSTANCE;
                })
                .setRatioCallback((AspectRatio ratio) -> { picked.add(ratio); return Unit.INSTANCE; })
                .setLayoutCallback((LayoutListDto.LayoutInfoDto layout) -> { picked.add(layout.getLayoutId()); return Unit.INSTANCE; })
                .build(host.activity.getSupportFragmentManager(), host.containerId);
        // Layouts arrive asynchronously, so the test waits until the callback has filled loaded
        // before reading it.
        host.waitUntil(() -> !loaded.isEmpty());
        assertEquals("[l2a, l2b]", loaded.toString());

        RecyclerView ratios = picker.requireView().findViewById(R.id.rvRatio);
        RecyclerView layouts = picker.requireView().findViewById(R.id.rvLayoutTemplate);
        // Taps the fourth ratio and the second layout. The ratio callback must pass the very
        // object from the view model's list (assertSame), and the layout callback the tapped
        // item's id, "l2b".
        host.click(ratios, 3);
        host.click(layouts, 1);
        assertSame(picker.viewModel.getAspectRatios().get(3), picked.get(0));
        assertEquals("l2b", picked.get(1));

        // Coming back to the screen sets the lists up again without adding a second spacing.
        host.controller.pause().stop().start().resume();
        // A layout pass after resume lets any list setup rerun before the decoration counts are
        // read.
        host.layout();
        assertEquals(1, ratios.getItemDecorationCount());
        assertEquals(1, layouts.getItemDecorationCount());
    }

    @Test
    public void recreatedScreenHoldsOnlyThePickerItsHostBuildsAgain() {
        PanelHost host = new PanelHost();
        new LayoutPickerFragment.Builder().build(host.activity.getSupportFragmentManager(), host.containerId);
        host.layout();
        // recreate returns a host for the new activity; the old reference is replaced so later
        // calls reach the live one.
        host = host.recreate();
        LayoutPickerFragment picker = new LayoutPickerFragment.Builder().build(host.activity.getSupportFragmentManager(), host.containerId);
        host.layout();
        assertEquals(Arrays.asList(picker), host.panels());
    }
}
