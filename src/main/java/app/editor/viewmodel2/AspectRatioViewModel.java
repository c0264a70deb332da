/*
 * Holds the fixed set of aspect-ratio choices for the editor, plus a listener slot of type
 * BackgroundSheetFragment.Builder that callers set and read back. The list is built once, when the
 * ViewModel is constructed, and lasts as long as the ViewModel's owner scope.
 */
package app.editor.viewmodel2;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.kuxin.pintushouzhang.R;
import com.evrovex.puzzle.model.editor.AspectRatio;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.sheet.BackgroundSheetFragment;

import util.ResourceUtils;

public final class AspectRatioViewModel extends ViewModel {

    /**
     * Seven entries in display order: two whose labels come from string resources, resolved at
     * construction, then five literal ratios. Each entry pairs a label with two drawable ids.
     * listOf returns a read-only list.
     */
    public final List<AspectRatio> aspectRatios = CollectionsKt.listOf(
            new AspectRatio(ResourceUtils.getString(R.string.pic_original_ratio), R.drawable.ic_original_ratio_selected, R.drawable.ic_original_ratio_un_select),
            new AspectRatio(ResourceUtils.getString(R.string.wallpaper), R.drawable.ic_phone_ratio_selected, R.drawable.ic_phone_ratio_unselected),
            new AspectRatio("1:1", R.drawable.ic_1_1_ratio_selected, R.drawable.ic_1_1_ratio_unselected),
            new AspectRatio("2:3", R.drawable.ic_2_3_ratio_selected, R.drawable.ic_2_3_ratio_unselected),
            new AspectRatio("3:2", R.drawable.ic_3_2_ratio_selected, R.drawable.ic_3_2_ratio_unselected),
            new AspectRatio("3:4", R.drawable.ic_3_4_ratio_selected, R.drawable.ic_3_4_ratio_unselected),
            new AspectRatio("4:3", R.drawable.ic_4_3_ratio_selected, R.drawable.ic_4_3_ratio_unselected)
    );
    public BackgroundSheetFragment.Builder listener;

    public final List<AspectRatio> getAspectRatios() {
        return aspectRatios;
    }

    public final BackgroundSheetFragment.Builder getListener() {
        return listener;
    }

    public final void setListener(@Nullable BackgroundSheetFragment.Builder listener) {
        this.listener = listener;
    }
}
