/*
 * Singleton zero-argument function that returns the SettingsStore for the application instance; it
 * serves as the LazyKt.lazy initializer, so the store is resolved only when first read.
 */
package com.evrovex.puzzle.ui.activity;

import kotlin.jvm.functions.Function0;

import com.evrovex.App;

import kotlin.jvm.internal.Lambda;

import util.SettingsStore;

public final class SettingsHolder extends Lambda<SettingsStore> implements Function0<SettingsStore> {
    public static final SettingsHolder INSTANCE = new SettingsHolder();

    public SettingsHolder() {
        super(0);
    }

    @Override
    public final SettingsStore invoke() {
        return SettingsStore.companion.get(App.Companion.getInstance());
    }
}
