/*
 * Accumulates fonts across calls and publishes the growing list through a lazily created LiveData.
 */
package app.editor.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrovex.puzzle.model.Font;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.List;

public final class FontViewModel extends ViewModel {

    public final List<Font> fonts = new ArrayList();
    public final Lazy fontsLiveData$delegate = LazyKt.lazy(FontsLiveDataInit.instance);


    public final void addFonts(@NonNull List<Font> fontList) {
        fonts.addAll(fontList);
        // Appends without clearing: adding three fonts and then two leaves five, duplicates
        // included. Observers get the same list object each time. Main thread only.
        getFontsLiveData().setValue(fonts);
    }

    public final List<Font> getFonts() {
        return fonts;
    }

    public final MutableLiveData<List<Font>> getFontsLiveData() {
        return (MutableLiveData) fontsLiveData$delegate.getValue();
    }
}
