/*
 * Flutter host activity that, once its engine is configured, creates a PuzzleChannelHandler on the
 * engine's binary messenger together with this activity, giving Dart code a channel to native
 * code.
 */
package com.evrovex.puzzle;

import android.view.View;

import app.calratro.PuzzleChannelHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity{
    public Map<Integer, View> viewCache;

    public MainActivity() {
        super();
        viewCache = new LinkedHashMap<>();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        // super runs first so FlutterActivity's default engine setup is done before the handler is
        // attached.
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "flutterEngine.dartExecutor.binaryMessenger");
        new PuzzleChannelHandler(binaryMessenger, this);
    }
}
