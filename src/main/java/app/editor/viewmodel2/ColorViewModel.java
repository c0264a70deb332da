/*
 * Stores color choices and publishes them through a LiveData that is built lazily on the first
 * getColorsLiveData call.
 */
package app.editor.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrovex.puzzle.model.ColorModel;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.List;

public final class ColorViewModel extends ViewModel {

    public final Lazy colorsLiveData$delegate = LazyKt.lazy(ColorsLiveDataInit.instance);
    public List<ColorModel> colors = new ArrayList();

    public final List<ColorModel> getColors() {
        return colors;
    }

    public final MutableLiveData<List<ColorModel>> getColorsLiveData() {
        return (MutableLiveData) colorsLiveData$delegate.getValue();
    }

    public final void setColors(@NonNull List<ColorModel> colorList) {
        colors.clear();
        colors.addAll(colorList);
        // Because the list is replaced rather than appended to, a second call with two colors
        // leaves exactly two. Publishes the held list itself; must run on the main thread.
        getColorsLiveData().setValue(colors);
    }
}
