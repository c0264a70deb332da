/*
 * Robolectric tests of StickerSheetFragment shown in a PanelHost, fed by a ResourceServer started
 * once for the class. show builds the sheet with callbacks that record picked stickers and alpha
 * values, then lays out, expands the sheet and lays out again. Helpers reach the brand tab list,
 * the current ViewPager2 page's sticker list and that list's adapter data, and host.waitUntil
 * waits for the asynchronous loads. Tests cover brand tabs, paging, sticker download and its
 * failure, a failed brand load with reload, recreation, and hiding and showing.
 */
package ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.editor.viewmodel2.StickerViewModel;
import app.sticker.list.StickerListFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;
import com.evrovex.puzzle.model.Sticker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import net.api.ApiClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import resourceserver.ResourceServer;
import panels.PanelHost;

/** The sticker sheet in an editor-like host, fed by the stub resource server. */
@RunWith(RobolectricTestRunner.class)
public class StickerSheetTest {
    private static String server;
    private final List<Object> picked = new ArrayList<>();
    private final List<Float> alpha = new ArrayList<>();
    private PanelHost host;
    private StickerSheetFragment sheet;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ResourceServer.start();
    }

    @Before
    public void setUp() {
        ApiClient.setBaseUrl(server);
        host = new PanelHost();
    }

    private void show() {
        sheet = new StickerSheetFragment.Builder()
                .setStickerCallback(sticker -> add(picked, sticker))
                .setSeekCallback(value -> add(alpha, value))
                .show(host.activity.getSupportFragmentManager(), host.containerId, host.sheet);
        host.layout();
        sheet.updateSheetState(true);
        host.layout();
    }

    /**
     * The callbacks are functions returning Unit, so this adds the value and returns
     * Unit.INSTANCE.
     */
    private static <T> Unit add(List<T> list, T value) {
        list.add(value);
        return Unit.INSTANCE;
    }

    private RecyclerView tabs() {
        return host.activity.findViewById(R.id.tabListId);
    }

    private RecyclerView stickers() {
        return pageOf(((ViewPager2) host.activity.findViewById(R.id.viewPagerId)).getCurrentItem()).requireView().findViewById(R.id.rvStickerList);
    }

    private Fragment pageOf(int position) {
        // Relies on each page fragment being tagged "f" plus its position in the sheet's child
        // manager; null until that page is created.
        return sheet.getChildFragmentManager().findFragmentByTag("f" + position);
    }

    @SuppressWarnings("unchecked")
    private List<Sticker> shown() {
        return ((BaseQuickAdapter<Sticker, ?>) stickers().getAdapter()).getData();
    }

    @Test
    public void brandTabsAndPagesComeFromTheServer() {
        show();
        // The server lists two brands, b2 second; tapping tab 1 loads that brand's single sticker
        // and selects its tab.
        host.waitUntil(() -> tabs().getAdapter().getItemCount() == 2);
        assertEquals("b2", sheet.viewModel.getBrands().get(1).getBrandId());
        assertEquals(2, ((ViewPager2) host.activity.findViewById(R.id.viewPagerId)).getAdapter().getItemCount());
        host.click(tabs(), 1);
        host.waitUntil(() -> pageOf(1) != null && shown().size() == 1);
        assertTrue(tabs().findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    @Test
    public void brandStickersLoadPageByPageUntilAShortPage() {
        // Registered recursively so fragments inside the sheet are seen, and pageSize is set on
        // creation, before the first load.
        host.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, android.os.Bundle state) {
                if (f instanceof StickerListFragment) new ViewModelProvider(f).get(StickerViewModel.class).pageSize = 2;
            }
        }, true);
        show();
        // With pageSize 2, three stickers need two pages, 2 and 1; the short page ends loading, so
        // another layout leaves the page at 2 and the count at 3.
        host.waitUntil(() -> pageOf(0) != null && shown().size() == 3);
        StickerViewModel viewModel = new ViewModelProvider(pageOf(0)).get(StickerViewModel.class);
        assertEquals(2, viewModel.getPage());
        assertEquals("s3", shown().get(2).getId());
        host.layout();
        assertEquals(2, viewModel.getPage());
        assertEquals(3, shown().size());
    }

    @Test
    public void tapDownloadsTheStickerAndAlphaBarReports() {
        show();
        host.waitUntil(() -> pageOf(0) != null && shown().size() == 3);
        // Tapping the second sticker downloads s2 to a non-empty file and shows the alpha bar;
        // progress 35 is reported as 0.35.
        host.click(stickers(), 1);
        host.waitUntil(() -> !picked.isEmpty());
        Sticker sticker = (Sticker) picked.get(0);
        assertEquals("s2", sticker.getId());
        assertTrue(sticker.getStickerFile(host.activity).length() > 0);
        IndicatorSeekBar bar = host.activity.findViewById(R.id.seekBarId);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setProgress(35f);
        assertEquals(0.35f, alpha.get(alpha.size() - 1), 1e-6);
    }

    @Test
    public void failedStickerDownloadReportsNoSticker() {
        show();
        host.waitUntil(() -> pageOf(0) != null && shown().size() == 3);
        // Points the first sticker at a file the server does not have, so the tap ends in a toast
        // and nothing is picked.
        shown().get(0).setResImg(server + "files/none/missing.png");
        host.click(stickers(), 0);
        host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(host.activity.getString(R.string.sticker_download_failed)));
        assertTrue(picked.isEmpty());
    }

    @Test
    public void failedBrandLoadShowsErrorWithReload() {
        // Nothing listens on port 1 of the loopback address, so the brand request fails.
        ApiClient.setBaseUrl("http://127.0.0.1:1/");
        show();
        View anchor = host.activity.findViewById(R.id.llPageContent);
        // The status view is the second child of the content's parent; on failure its child 2
        // becomes visible, and clicking it shows child 0 again as the reload starts.
        ViewGroup status = (ViewGroup) ((ViewGroup) anchor.getParent()).getChildAt(1);
        host.waitUntil(() -> status.getChildAt(2).getVisibility() == View.VISIBLE);
        status.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, status.getChildAt(0).getVisibility());
    }

    @Test
    public void recreatedScreenHoldsOnlyTheSheetItsHostBuildsAgain() {
        show();
        // After the screen is recreated and show runs again, the host must hold only the new
        // sheet, not one kept from before.
        host = host.recreate();
        show();
        assertEquals(Arrays.asList(sheet), host.panels());
    }

    @Test
    public void sheetHidesAndShowsAgain() {
        show();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.getState());
        // Tapping the backdrop hides the fragment; updateSheetState(false) afterwards shows it
        // again, expanded.
        host.activity.findViewById(R.id.backdropId).performClick();
        host.layout();
        assertTrue(sheet.isHidden());
        sheet.updateSheetState(false);
        host.layout();
        assertTrue(sheet.isAdded() && !sheet.isHidden());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.getState());
    }
}
