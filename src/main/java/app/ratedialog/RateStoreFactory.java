/*
 * Initializer for RateDialog's lazy store: invoke asks RateStore.Companion.getInstance for the
 * store tied to the App instance.
 */
package app.ratedialog;

import com.evrovex.App;

import app.media.RateStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the rate store lazily for {@link RateDialog}.
 */
public final class RateStoreFactory extends Lambda<RateStore> implements Function0<RateStore> {
    public static final RateStoreFactory INSTANCE = new RateStoreFactory();

    public RateStoreFactory() {
        super(0);
    }

    /**
     * Runs once per RateDialog, since the Lazy caches its first result.
     */
    @Override
    public final RateStore invoke() {
        return RateStore.Companion.getInstance(App.Companion.getInstance());
    }
}
