package app.startup;

import com.evrovex.App;

/**
 * Start-up hook run from App.onCreate once App.instance is set; nothing in the app needs
 * initialising before the first screen.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(App app) {
    }
}
