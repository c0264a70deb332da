// The start command's entry: starts the app under Robolectric from its launcher with the resource
// server stand-in in-process, then runs the steps of the system property "start" (separated by
// ";"), e.g. -Dstart="call jumpToFreePuzzlePage;pick /tmp/a.png,/tmp/b.png;shot target/screen.png".
package start;

import net.api.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import resourceserver.ResourceServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStarter {
    @Test
    public void start() throws Exception {
        ApiClient.setBaseUrl(ResourceServer.start());
        Starter starter = new Starter(System.out);
        starter.launch();
        for (String step : System.getProperty("start", "").split(";")) {
            if (!step.isBlank()) {
                starter.step(step);
            }
        }
        starter.shot(new java.io.File(System.getProperty("start.shot", "target/screen.png")));
    }
}
