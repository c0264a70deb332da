// Stand-in for the Flutter embedding: holds the locales sent to Dart and the handler that answers
// Dart's string look-ups.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocalizationChannel {
    private LocalizationMessageHandler handler;
    private final List<Locale> locales = new ArrayList<>();

    public void setLocalizationMessageHandler(LocalizationMessageHandler handler) {
        this.handler = handler;
    }

    public void sendLocales(List<Locale> locales) {
        this.locales.clear();
        this.locales.addAll(locales);
    }

    public interface LocalizationMessageHandler {
        String getStringResource(String key, String locale);
    }
}
