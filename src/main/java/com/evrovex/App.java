/*
 * Application subclass that, at process start, stores itself in a static field, runs the shared
 * initializer, tracks the most recently resumed activity, loads a bundled font into FontHolder and
 * starts three Flutter engines cached for later screens. Companion.getInstance reads the static
 * field set at the very start of onCreate, so it works only once onCreate has begun.
 * getActivityRef reads the weak reference that the lifecycle callback replaces on each resume.
 */
package com.evrovex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import app.lifecycle.SimpleActivityLifecycleCallbacks;
import app.media.FontHolder;
import app.startup.AppInitializer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import me.weishu.reflection.Reflection;

public final class App extends Application{
    /**
     * Replaced on every resume; being weak, it lets a destroyed activity be collected, so
     * getActivityRef returns null before the first resume or after collection.
     */
    public WeakReference<Activity> activityRef;
    public static App instance;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion(){}
        public App getInstance() {
            App appVar = instance;
            if (appVar != null) {
                return appVar;
            }
            // Throws Kotlin's UninitializedPropertyAccessException when onCreate has not yet set
            // the instance, so the return below is never reached in that case.
            Intrinsics.throwUninitializedPropertyAccessException("app");
            return null;
        }

        public void setInstance(App appVar) {
            Intrinsics.checkNotNullParameter(appVar, "<set-?>");
            App.instance = appVar;
        }
    }

    public final Activity getActivityRef() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    public final String getVariant() {
        return "simp";
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Reflection.unseal(base);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and AppInitializer.init, so anything they trigger can already
        // call Companion.getInstance.
        Companion.setInstance(this);
        super.onCreate();
        AppInitializer.init(this);
        registerActivityTracker();
        loadFont();
        initFlutterEngines();
        Log.i("wk", "packageName: " + getPackageName());
    }

    public final void loadFont() {
        {
            // The font is read from the Flutter asset bundle packaged in the APK, so native views
            // can share the typeface the Flutter UI uses.
            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "flutter_assets/assets/fonts/GenSenMaruGothicTW-Medium.ttf");
            FontHolder fontHolder = FontHolder.INSTANCE;
            Intrinsics.checkNotNullExpressionValue(typeface, "typeface");
            fontHolder.setTypeface(typeface);
        }
    }

    /**
     * Pre-warms and caches the Flutter engines for the template, filter and sticker pages.
     */
    public final void initFlutterEngines() {
        FlutterEngine templateEngine = new FlutterEngine(this);
        // The initial route is set before the Dart entrypoint runs because Flutter reads it only
        // at startup; each engine then waits on its page until a screen attaches to it by its
        // cache id.
        templateEngine.getNavigationChannel().setInitialRoute("/template");
        templateEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("template_engine", templateEngine);
        FlutterEngine filterEngine = new FlutterEngine(this);
        filterEngine.getNavigationChannel().setInitialRoute("/filter");
        filterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("filter_engine", filterEngine);
        FlutterEngine stickerEngine = new FlutterEngine(this);
        stickerEngine.getNavigationChannel().setInitialRoute("/sticker");
        stickerEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("sticker_engine", stickerEngine);
    }

    public final void registerActivityTracker() {
        // Only the resume event is handled, so activityRef always points at the last activity to
        // come to the foreground.
        registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {

                activityRef = new WeakReference<>(activity);
            }
        });
    }
}
