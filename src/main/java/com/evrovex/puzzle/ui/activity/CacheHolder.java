/*
 * Singleton zero-argument function that returns the CacheStore for the application instance; it
 * serves as the LazyKt.lazy initializer, so the store is fetched only on first use.
 */
package com.evrovex.puzzle.ui.activity;

import kotlin.jvm.functions.Function0;

import com.evrovex.App;

import kotlin.jvm.internal.Lambda;

import util.CacheStore;

public final class CacheHolder extends Lambda<CacheStore> implements Function0<CacheStore> {
    public static final CacheHolder INSTANCE = new CacheHolder();

    public CacheHolder() {
        super(0);
    }

    @Override
    public final CacheStore invoke() {
        return CacheStore.companion.get(App.Companion.getInstance());
    }
}
