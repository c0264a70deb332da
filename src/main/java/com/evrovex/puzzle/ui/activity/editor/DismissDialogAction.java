/*
 * Shared function that dismisses whatever loading dialog it is given; it holds no state, so the
 * single INSTANCE is reused for every call.
 */
package com.evrovex.puzzle.ui.activity.editor;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import dialog.LoadingDialog;

import kotlin.Unit;

public final class DismissDialogAction extends Lambda<Unit> implements Function1<LoadingDialog, Unit> {
    public static final DismissDialogAction INSTANCE = new DismissDialogAction();

    public DismissDialogAction() {
        super(1);
    }

    @Override
    public Unit invoke(LoadingDialog loadingDialog) {
        // A null dialog throws from this check before dismiss is reached.
        Intrinsics.checkNotNullParameter(loadingDialog, "it");
        loadingDialog.dismiss();
        return Unit.INSTANCE;
    }
}
