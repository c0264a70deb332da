/*
 * Drives BackgroundSheetFragment, a bottom sheet with ratio, texture and colour pickers, in a
 * Robolectric host against the local resource server. One test picks a ratio, a texture and a
 * colour, then presses done. Each callback lands in one list whose positions the assertions read.
 * It then closes and reopens the sheet. The other test checks that after the activity is
 * recreated, only the sheet built again is hosted.
 */
package app.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.puzzle.model.Background;
import com.evrovex.puzzle.model.ColorModel;
import com.evrovex.puzzle.model.editor.AspectRatio;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
public class BackgroundSheetTest {

    @Test
    public void sheetReportsRatioTextureColourAndDone() throws Exception {
        ApiClient.setBaseUrl(ResourceServer.start());
        PanelHost host = new PanelHost();
        List<Object> picked = new ArrayList<>();
        BackgroundSheetFragment sheet = new BackgroundSheetFragment.Builder()
                .setAspectRatioCallback((AspectRatio ratio) -> { picked.add(ratio); return Unit.INSTANCE; })
                .setBackgroundCallback((Background background) -> { picked.add(background.getId()); return Unit.INSTANCE; })
                .setColorCallback((ColorModel color) -> { picked.add(color.getColor()); return Unit.INSTANCE; })
                .setDismissCallback(() -> { picked.add("done"); return Unit.INSTANCE; })
                .expand()
                .build(host.activity.getSupportFragmentManager(), host.containerId, host.sheet);
        // The sheet's view must exist before showSheet, and the layout after it applies the state
        // that expand() asked for.
        host.layout();
        sheet.showSheet();
        host.layout();
        // With expand() on the builder, showSheet opens the sheet fully.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.getState());

        RecyclerView ratios = sheet.requireView().findViewById(R.id.rvAspectRatioList);
        host.click(ratios, 2);
        // The callback must hand out the exact object held in the view model's ratio list.
        assertSame(sheet.viewModel.getAspectRatios().get(2), picked.get(0));

        RecyclerView textures = sheet.requireView().findViewById(R.id.rvTextureList);
        // fragments index 0 is the texture page; the server's three textures load asynchronously.
        host.waitUntil(() -> PanelHost.count(textures) == 3);
        host.click(textures, 0);
        host.waitUntil(() -> picked.contains("bg1"));
        // By the time bg1 is reported, the first background's file is stored on the device with
        // content.
        assertTrue(((TextureSheetFragment) sheet.fragments.get(0)).viewModel.getBackgrounds().get(0).getBackgroundFile(host.activity).length() > 0);

        sheet.requireView().findViewById(R.id.rlColorTab).performClick();
        // After the colour tab click, a layout pass is needed before the indicator's visibility is
        // read.
        host.layout();
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.imgColorIndicator).getVisibility());
        RecyclerView colours = sheet.fragments.get(1).requireView().findViewById(R.id.rvColorList);
        host.waitUntil(() -> PanelHost.count(colours) > 3);
        host.click(colours, 3);

        sheet.requireView().findViewById(R.id.btnDone).performClick();
        // picked holds ratio, bg1, colour and done in that order, so index 2 is the fourth colour
        // and index 3 the done event.
        assertEquals("#909099", picked.get(2));
        assertEquals("done", picked.get(3));

        sheet.requireView().findViewById(R.id.flClose).performClick();
        host.layout();
        // Closing hides the fragment; showing it again must expand it once more.
        assertTrue(sheet.isHidden());
        sheet.showSheet();
        host.layout();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.getState());
    }

    @Test
    public void recreatedScreenHoldsOnlyTheSheetItsHostBuildsAgain() {
        PanelHost host = new PanelHost();
        new BackgroundSheetFragment.Builder().build(host.activity.getSupportFragmentManager(), host.containerId, host.sheet);
        host.layout();
        host = host.recreate();
        BackgroundSheetFragment sheet = new BackgroundSheetFragment.Builder().build(host.activity.getSupportFragmentManager(), host.containerId, host.sheet);
        host.layout();
        // The sheet built before recreation must not come back beside the new one.
        assertEquals(Arrays.asList(sheet), host.panels());
    }
}
