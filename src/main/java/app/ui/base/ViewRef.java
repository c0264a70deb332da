/*
 * Holds one Reporter-typed view; getView returns null until attachView is first called.
 */
package app.ui.base;

import kotlin.jvm.internal.Intrinsics;

public class ViewRef<T extends Reporter> {

    public T view;

    public void attachView(T view) {
        // Rejects null, so once attached the view can be replaced but never cleared.
        Intrinsics.checkNotNullParameter(view, "view");
        this.view = view;
    }

    public final T getView() {
        return this.view;
    }

}
