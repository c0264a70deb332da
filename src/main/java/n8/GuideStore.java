package n8;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovex.App;

/**
 * Remembers which one-time guides have been shown.
 */
public final class GuideStore {
    private static final String PREFS = "user_guide";

    private GuideStore() {
    }

    /** Whether the guide under key was shown; mode is the preferences file mode. */
    public static boolean isShown(int mode, String key) {
        return prefs(mode).getBoolean(key, false);
    }

    public static void markShown(String key) {
        prefs(Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }

    private static SharedPreferences prefs(int mode) {
        return App.Companion.getInstance().getSharedPreferences(PREFS, mode);
    }
}
