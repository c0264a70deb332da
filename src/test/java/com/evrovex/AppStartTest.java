/*
 * Checks the application object that Robolectric creates before each test. The companion instance
 * must point at it, a typeface must be loaded, and three Flutter engines must be cached by name
 * with their own initial routes. It also checks that the app keeps a reference to the activity
 * most recently brought up.
 */
package com.evrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import app.media.FontHolder;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startSetsInstanceFontAndEngines() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.Companion.getInstance());
        assertNotNull(FontHolder.INSTANCE.getTypeface());
        FlutterEngineCache cache = FlutterEngineCache.getInstance();
        // FlutterEngineCache.get returns null for an unknown id, so a missing engine fails here
        // with an exception rather than a route mismatch.
        assertEquals("/template", cache.get("template_engine").getNavigationChannel().getInitialRoute());
        assertEquals("/filter", cache.get("filter_engine").getNavigationChannel().getInitialRoute());
        assertEquals("/sticker", cache.get("sticker_engine").getNavigationChannel().getInitialRoute());
    }

    @Test
    public void tracksTheLastResumedActivity() {
        App app = (App) RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume before the reference is
        // compared.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(first, app.getActivityRef());
        // A second activity brought up the same way replaces the first as the tracked reference.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, app.getActivityRef());
    }
}
