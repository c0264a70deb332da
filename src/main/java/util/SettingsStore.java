/*
 * One instance per process over the "settings" preferences, created from the application context
 * on the first get; the synchronized get keeps two first calls from building two instances.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in preferences: whether the feedback entry is offered.
 */
public final class SettingsStore {
    public static final Companion companion = new Companion();
    private static SettingsStore instance;
    private final SharedPreferences prefs;

    private SettingsStore(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isFeedbackEnabled() {
        // A key never written reads as true, so feedback is on by default.
        return prefs.getBoolean("feedback_enabled", true);
    }

    public void setFeedbackEnabled(boolean enabled) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putBoolean("feedback_enabled", enabled).apply();
    }

    public static final class Companion {
        public synchronized SettingsStore get(Context context) {
            if (instance == null) {
                instance = new SettingsStore(context.getApplicationContext());
            }
            return instance;
        }
    }
}
