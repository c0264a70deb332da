/*
 * Starts loading the "cache" preferences file on a background thread when the single instance is
 * created. whenReady waits for that thread on another new thread and then posts the callback to
 * the main looper, so the main thread never blocks on the load.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The app's cached preferences, read from disk off the main thread; whenReady runs its callback
 * on the main thread once they are loaded.
 */
public final class CacheStore {
    public static final Companion companion = new Companion();
    private static CacheStore instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Thread loader;
    private SharedPreferences prefs;

    private CacheStore(Context context) {
        loader = new Thread(() -> {
            prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
            // getAll makes the preferences read their file now, on this thread.
            prefs.getAll();
        });
        loader.start();
    }

    public void whenReady(Function0<Unit> callback) {
        new Thread(() -> {
            try {
                loader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupted wait drops the callback, and it is never posted.
                return;
            }
            main.post(callback::invoke);
        }).start();
    }

    public static final class Companion {
        public synchronized CacheStore get(Context context) {
            if (instance == null) {
                instance = new CacheStore(context.getApplicationContext());
            }
            return instance;
        }
    }
}
