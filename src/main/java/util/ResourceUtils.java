package util;

import com.evrovex.App;

/**
 * Resource look-ups through the application, for code that has no context at hand.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return App.Companion.getInstance().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return App.Companion.getInstance().getString(resId, formatArgs);
    }

    /** "#AARRGGBB", the form ColorModel parses. */
    public static String toColorString(int color) {
        return String.format("#%08X", color);
    }
}
