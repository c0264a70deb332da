// Stand-in for the Flutter embedding: keeps the route the Flutter page starts on.
package io.flutter.embedding.engine.systemchannels;

public final class NavigationChannel {
    private String initialRoute = "/";

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    public String getInitialRoute() {
        return initialRoute;
    }
}
