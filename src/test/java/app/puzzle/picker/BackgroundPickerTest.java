/*
 * Exercises BackgroundFragment, a tabbed picker with a colour page and a texture page, against the
 * local resource server. Each callback it fires is recorded into one list. The expected order
 * shows that the first colour reports "#FFFFFF" and texture position 0 reports a removal rather
 * than a background. Texture position 2 reports its id "bg2", and confirm comes last.
 */
package app.puzzle.picker;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.puzzle.model.Background;
import com.evrovex.puzzle.model.ColorModel;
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
public class BackgroundPickerTest {

    @Test
    public void pickerReportsColourRemoveTextureAndConfirm() throws Exception {
        ApiClient.setBaseUrl(ResourceServer.start());
        PanelHost host = new PanelHost();
        List<String> picked = new ArrayList<>();
        BackgroundFragment picker = new BackgroundFragment.BackgroundFragmentBuilder()
                .setContainerId(host.containerId)
                .enable()
                .setColorCallback((ColorModel color) -> { picked.add(color.getColor()); return Unit.INSTANCE; })
                .setBackgroundCallback((Background background) -> { picked.add(background.getId()); return Unit.INSTANCE; })
                .setRemoveCallback(() -> { picked.add("remove"); return Unit.INSTANCE; })
                .setConfirmCallback(() -> { picked.add("confirm"); return Unit.INSTANCE; })
                .build(host.activity.getSupportFragmentManager());
        host.layout();

        RecyclerView colours = picker.fragments.get(0).requireView().findViewById(R.id.rvColorList);
        // The colour list fills asynchronously, so the wait polls the adapter before clicking.
        host.waitUntil(() -> PanelHost.count(colours) > 0);
        host.click(colours, 0);

        picker.requireView().findViewById(R.id.textureTab).performClick();
        // The texture page, index 1 in fragments, is read only after the tab click has switched to
        // it; it is expected to show four items.
        RecyclerView textures = picker.fragments.get(1).requireView().findViewById(R.id.rvTextureList);
        host.waitUntil(() -> PanelHost.count(textures) == 4);
        host.click(textures, 0);
        host.click(textures, 2);
        // The background callback can come after the click returns, so the test waits for "bg2"
        // before confirming to keep the order fixed.
        host.waitUntil(() -> picked.contains("bg2"));
        picker.requireView().findViewById(R.id.confirmButton).performClick();

        assertEquals(Arrays.asList("#FFFFFF", "remove", "bg2", "confirm"), picked);
    }
}
