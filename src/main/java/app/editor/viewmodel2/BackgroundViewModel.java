/*
 * Keeps a list of backgrounds and exposes it through a LiveData that is created lazily on first
 * access; setBackgrounds replaces the contents and publishes them.
 */
package app.editor.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrovex.puzzle.model.Background;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundViewModel extends ViewModel {

    public final List<Background> backgrounds = new ArrayList<>();
    public final Lazy backgroundsLiveData$delegate = LazyKt.lazy(BackgroundsLiveDataInit.instance);

    public final List<Background> getBackgrounds() {
        return backgrounds;
    }

    public final MutableLiveData<List<Background>> getBackgroundsLiveData() {
        return (MutableLiveData) backgroundsLiveData$delegate.getValue();
    }

    public final void setBackgrounds(@NonNull List<Background> backgroundList) {
        backgrounds.clear();
        backgrounds.addAll(backgroundList);
        // Publishes the backing list itself, not a copy, so later edits to it reach observers
        // without a new notification. Main thread only, as LiveData.setValue requires.
        getBackgroundsLiveData().setValue(backgrounds);
    }
}
