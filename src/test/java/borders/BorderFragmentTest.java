/*
 * Checks under Robolectric that the border panel, built through its Builder and hosted in a
 * PanelHost, reports each seek bar's progress to the listener together with that bar's border
 * type. It also checks that the matching value label is updated. The host is laid out first, then
 * the three bars are moved in order and the recorded strings are compared.
 */
package borders;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import borders.BorderFragment.BorderFragmentCompanion.BorderType;
import panels.PanelHost;

@RunWith(RobolectricTestRunner.class)
public class BorderFragmentTest {

    @Test
    public void eachBarReportsItsValueWithItsType() {
        PanelHost host = new PanelHost();
        List<String> seen = new ArrayList<>();
        // Only onSeeking records anything, as "type progress", so the list holds one entry per
        // progress change and the start and stop callbacks add nothing.
        BorderFragment panel = new BorderFragment.Builder().setContainerId(host.containerId)
                .setSeekbarChangeListener(new BorderFragment.SeekListener() {
                    public void onStartTracking(IndicatorSeekBar bar, BorderType type) { }

                    public void onSeeking(SeekParams params, BorderType type) { seen.add(type + " " + params.progress); }

                    public void onStopTracking(IndicatorSeekBar bar, BorderType type) { }
                }).build(host.activity.getSupportFragmentManager());
        // requireView throws while the fragment has no view, so the host is laid out before any
        // bar is looked up.
        host.layout();

        ((IndicatorSeekBar) panel.requireView().findViewById(R.id.sbOuterBorder)).setProgress(12f);
        ((IndicatorSeekBar) panel.requireView().findViewById(R.id.sbInnerBorder)).setProgress(7f);
        ((IndicatorSeekBar) panel.requireView().findViewById(R.id.sbRadius)).setProgress(30f);

        // The order must match the order of the setProgress calls, which holds only if each call
        // reports at once. A float progress of 12f is recorded as "12".
        assertEquals(Arrays.asList("OuterBorder 12", "InnerBorder 7", "Radius 30"), seen);
        // The inner border label shows the same whole-number progress that was set on its bar.
        assertEquals("7", ((TextView) panel.requireView().findViewById(R.id.tvInnerBorderValue)).getText().toString());
    }
}
