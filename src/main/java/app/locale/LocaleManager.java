/*
 * Picks which app locale to use and answers string-resource lookups for the Flutter localization
 * channel. findSupportedLocale matches the device's locale preferences against a supported list,
 * and the matching rules differ on Android 8.0+, Android 7.x and older versions.
 * onConfigurationChanged forwards the device locales to the channel. The stringLookup handler,
 * registered in the constructor, resolves a string by name in a requested language.
 */
package app.locale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import io.flutter.embedding.engine.systemchannels.LocalizationChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint({"AppBundleLocaleChanges"})
public class LocaleManager {

    public final Context context;
    public final LocalizationChannel listener;

    public LocaleManager(Context context, LocalizationChannel listener) {
        this.context = context;
        this.listener = listener;

        // Field initializers run before the constructor body, so stringLookup is already built
        // when it is registered here.
        listener.setLocalizationMessageHandler(stringLookup);
    }

    // Returns null for a null or empty list, and returns the first supported locale when no device
    // locale matches.
    public Locale findSupportedLocale(List<Locale> supportedLocales) {
        if (supportedLocales == null || supportedLocales.isEmpty()) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<Locale.LanguageRange> languageRanges = new ArrayList<Locale.LanguageRange>();
            LocaleList userLocales = context.getResources().getConfiguration().getLocales();
            int size = userLocales.size();
            for (int i = 0; i < size; i++) {
                Locale locale = userLocales.get(i);
                String localeTag = locale.getLanguage();
                if (!locale.getScript().isEmpty()) {
                    localeTag += "-" + locale.getScript();
                }
                if (!locale.getCountry().isEmpty()) {
                    localeTag += "-" + locale.getCountry();
                }
                // Each device locale adds three ranges in order: the full tag, the bare language
                // and the language with a wildcard. For example, zh_Hant_TW adds zh-Hant-TW, zh
                // and zh-*.
                languageRanges.add(new Locale.LanguageRange(localeTag));
                languageRanges.add(new Locale.LanguageRange(locale.getLanguage()));
                languageRanges.add(new Locale.LanguageRange(locale.getLanguage() + "-*"));
            }
            // Locale.lookup walks the ranges in order, so earlier device locales and more specific
            // tags win.
            Locale matchedLocale = Locale.lookup(languageRanges, supportedLocales);
            if (matchedLocale != null) {
                return matchedLocale;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList userLocales = context.getResources().getConfiguration().getLocales();
            for (int i = 0; i < userLocales.size(); i++) {
                Locale systemLocale = userLocales.get(i);
                // For each device locale, in preference order, three passes run: an exact match
                // first, then a supported locale whose whole tag is just that language, then any
                // supported locale with the same language.
                for (Locale supportedLocale : supportedLocales) {
                    if (systemLocale.equals(supportedLocale)) {
                        return supportedLocale;
                    }
                }
                for (Locale supportedLocale : supportedLocales) {
                    if (systemLocale.getLanguage().equals(supportedLocale.toLanguageTag())) {
                        return supportedLocale;
                    }
                }
                for (Locale supportedLocale : supportedLocales) {
                    if (systemLocale.getLanguage().equals(supportedLocale.getLanguage())) {
                        return supportedLocale;
                    }
                }
            }
        } else {
            // Before Android 7.0 only the single configuration locale is checked, first for an
            // exact match and then against a supported locale whose toString is just the language.
            Locale systemLocale = context.getResources().getConfiguration().locale;
            if (systemLocale != null) {
                for (Locale supportedLocale : supportedLocales) {
                    if (systemLocale.equals(supportedLocale)) {
                        return supportedLocale;
                    }
                }
                for (Locale supportedLocale : supportedLocales) {
                    if (systemLocale.getLanguage().equals(supportedLocale.toString())) {
                        return supportedLocale;
                    }
                }
            }
        }

        return supportedLocales.get(0);
    }

    // Forwards the device's locales in preference order to listener.sendLocales, or just the one locale
    // before Android 7.0.
    public void onConfigurationChanged(Configuration newConfig) {
        List<Locale> supportedLocales = new ArrayList<Locale>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = newConfig.getLocales();
            for (int i = 0, size = locales.size(); i < size; ++i) {
                supportedLocales.add(locales.get(i));
            }
        } else {
            supportedLocales.add(newConfig.locale);
        }
        listener.sendLocales(supportedLocales);
    }

    @SuppressLint({"DiscouragedApi"})
    public final LocalizationChannel.LocalizationMessageHandler stringLookup = new LocalizationChannel.LocalizationMessageHandler() {

        @Override
        public String getStringResource(String key, String language) {
            Context context = LocaleManager.this.context;
            // With a language, the lookup uses a context whose configuration carries the parsed
            // locale, so the resources resolve in that language. Without one, the current
            // configuration is used.
            if (language != null) {
                Locale locale = parseLocale(language);
                Configuration config = new Configuration(context.getResources().getConfiguration());
                config.setLocale(locale);
                context = context.createConfigurationContext(config);
            }

            String packageName = LocaleManager.this.context.getPackageName();
            // getIdentifier returns 0 when the package has no string resource with that name, and
            // null is then returned.
            int id = context.getResources().getIdentifier(key, "string", packageName);
            if (id != 0) {
                return context.getResources().getString(id);
            } else {
                return null;
            }
        }
    };

    // Accepts _ or - separators. A 4-character second part is taken as the script. The
    // next part is used as the country only if it has 2 or 3 characters. For example, zh_Hant_TW
    // gives country TW, and pt-BR gives BR.
    public static Locale parseLocale(String lang) {
        // The -1 limit keeps trailing empty parts, so "en-" gives an empty second part that is
        // taken as neither script nor country. For sr_Latn_RS the parts are sr, Latn and RS.
        String parts[] = lang.replace('_', '-').split("-", -1);
        String language = parts[0];
        String script = "";
        String country = "";

        int nextPart = 1;
        if (parts.length > 1 && parts[1].length() == 4) {
            script = parts[1];
            nextPart = 2;
        }
        if (parts.length > nextPart && parts[nextPart].length() >= 2 && parts[nextPart].length() <= 3) {
            country = parts[nextPart];
        }

        // Locale.Builder throws IllformedLocaleException when a part is not well formed, for
        // example a digit in the language.
        return new Locale.Builder().setLanguage(language).setScript(script).setRegion(country).build();
    }
}
