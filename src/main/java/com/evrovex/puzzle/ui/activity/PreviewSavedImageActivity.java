/*
 * Shows a just-saved image with buttons to return to the main screen, keep editing, go back or
 * send feedback. A caller starts it through the static launcher, which packs the image path, tool
 * id, photo limit and an argument string into intent extras. onCreate unpacks these into fields
 * before the base setup, and the continue-editing button hands the tool id, photo limit and
 * argument string on to the router activity. The settings and cache stores are fetched lazily from
 * the application instance through the two holder objects, and opening feedback clears the
 * settings flag that decides whether the feedback row is shown.
 */
package com.evrovex.puzzle.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kuxin.pintushouzhang.R;
import com.evrovex.puzzle.FeedbackActivity;
import com.evrovex.puzzle.MainActivity;
import com.evrovex.puzzle.RouterActivity;

import util.AppChannel;
import util.CacheStore;
import app.media.DialogUtil;
import util.SettingsStore;
import app.media.ShapeHelper;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import editor.EditorDefaults;

import base.BaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import util.DensityUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PreviewSavedImageActivity extends BaseActivity {
    /**
     * Keyed by view id and filled only by findViewCached.
     */
    public Map<Integer, View> viewCache;
    /**
     * Built through the marker constructor with null, which just calls the no-argument
     * constructor.
     */
    public static final Launcher launcher = new Launcher(null);

    public static final class Launcher {
        public Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The extra keys here must match the ones onCreate reads. context, the path and arguments
         * must be non-null or the Kotlin checks throw; funcType and maxPhotoCount are passed
         * through as given.
         */
        public final void launch(Context context, String savedImagePath, int funcType, int maxPhotoCount, String arguments) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(savedImagePath, "savedImagePath");
            Intrinsics.checkNotNullParameter(arguments, "arguments");
            Intent intent = new Intent(context, PreviewSavedImageActivity.class);
            intent.putExtra("KEY_SAVED_IMAGE_PATH", savedImagePath);
            intent.putExtra("KEY_FUNC_TYPE", funcType);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxPhotoCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }
    }

    /**
     * Stays empty until onCreate runs; a missing string extra is stored as an empty string, not
     * null.
     */
    public String savedImagePath = "";
    public int funcType;
    public int maxPhotoCount;
    public String arguments = "";
    /**
     * Resolved on the first getSettingsStore call through SettingsHolder, not at construction, and
     * then reused for the life of the activity.
     */
    public final Lazy settingsStore$delegate = LazyKt.lazy(SettingsHolder.INSTANCE);

    public final SettingsStore getSettingsStore() {
        return (SettingsStore) settingsStore$delegate.getValue();
    }

    public final Lazy cacheStore$delegate = LazyKt.lazy(CacheHolder.INSTANCE);

    public final CacheStore getCacheStore() {
        return (CacheStore) cacheStore$delegate.getValue();
    }

    /**
     * funcType starts at the photo-edit tool id so it serves as the fallback when the intent
     * carries no tool extra; maxPhotoCount falls back to 0.
     */
    public PreviewSavedImageActivity() {
        super();
        this.viewCache = new LinkedHashMap();
        this.funcType = EditorDefaults.ToolIds.Companion.getPhotoEditTool();
    }

    /**
     * Checks the map first and calls findViewById only on a miss. A found view is stored, but a
     * null result is not, so a missing id is searched again on every call.
     */
    @Override
    public View findViewCached(int id) {
        View v = this.viewCache.get(id);
        if (v == null) {
            View found = findViewById(id);
            if (found != null) {
                this.viewCache.put(id, found);
                v = found;
            }
        }
        return v;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_preview_saved_image;
    }

    @Override
    public void bindViews() {
        super.bindViews();

        final FrameLayout flGoToMain = (FrameLayout) findViewCached(R.id.flGoToMain);
        flGoToMain.setOnClickListener(v -> goToMain(PreviewSavedImageActivity.this, v));

        final FrameLayout flContinueEditing = (FrameLayout) findViewCached(R.id.flContinueEditing);
        flContinueEditing.setOnClickListener(v -> openRouter(PreviewSavedImageActivity.this, v));

        final FrameLayout flBack = (FrameLayout) findViewCached(R.id.flBack);
        flBack.setOnClickListener(v -> goBack(PreviewSavedImageActivity.this, v));

        final RelativeLayout rlFeedback = (RelativeLayout) findViewCached(R.id.rlFeedback);
        rlFeedback.setOnClickListener(v -> openFeedback(PreviewSavedImageActivity.this, v));
    }

    /**
     * Fills the screen in a fixed order: background, image, then the title and the feedback row's
     * visibility. It then hands a callback to the cache store's whenReady, so the dialog is shown
     * from that callback instead of at once.
     */
    @Override
    public void initData() {
        applyBackground();
        loadSavedImage();
        bindTitleAndVisibility();

        getCacheStore().whenReady(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                DialogUtil.INSTANCE.showDialog(PreviewSavedImageActivity.this);
                return Unit.INSTANCE;
            }
        });
    }

    public final void applyBackground() {
        final FrameLayout flBorder = (FrameLayout) findViewCached(R.id.flBorder);
        // Rounded rectangle whose 15 dp corner radius is converted to pixels for the current
        // screen density.
        flBorder.setBackground(ShapeHelper.INSTANCE.roundRect(Color.parseColor("#FFFFE2EA"), DensityUtil.INSTANCE.dpToPxF(15.0f)));
    }

    public final void bindTitleAndVisibility() {
        final TextView tvMainTitle = (TextView) findViewCached(R.id.tvMainTitle);
        tvMainTitle.getPaint().setFakeBoldText(true);

        final RelativeLayout rlFeedback = (RelativeLayout) findViewCached(R.id.rlFeedback);
        // The feedback row is visible only when the settings flag is on and the app channel
        // differs from the one compared here; otherwise it is GONE and takes no space.
        rlFeedback.setVisibility(getSettingsStore().isFeedbackEnabled() && !Intrinsics.areEqual(AppChannel.INSTANCE.getChannel(this), "google") ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads from the path taken from the intent, which is empty when no extra was sent; centerCrop
     * fills the view and crops the overflow.
     */
    public final void loadSavedImage() {
        Glide.with(this)
                .load(savedImagePath)
                .centerCrop()
                .into((ImageView) findViewCached(R.id.ivSavedImage));
    }

    /**
     * Copies the extras into fields before super.onCreate, so any setup the base class starts from
     * there reads the intent values instead of defaults. The int extras fall back to the fields'
     * current values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra("KEY_SAVED_IMAGE_PATH");
        if (path == null) {
            path = "";
        }
        savedImagePath = path;
        funcType = getIntent().getIntExtra("KEY_FUNC_TYPE", funcType);
        maxPhotoCount = getIntent().getIntExtra("KEY_MAX_PHOTO_COUNT", maxPhotoCount);
        String args = getIntent().getStringExtra("KEY_ARGUMENTS");
        if (args == null) {
            args = "";
        }
        arguments = args;
        super.onCreate(savedInstanceState);
    }

    /**
     * CLEAR_TOP means that if MainActivity is already in the task, the activities above it, this
     * one included, are closed instead of a new screen being stacked on top.
     */
    public static final void goToMain(PreviewSavedImageActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static final void openRouter(PreviewSavedImageActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Forwards the same tool id, photo limit and argument string this screen received, so
        // editing resumes with the original settings.
        RouterActivity.Companion.start(activity, activity.funcType, activity.maxPhotoCount, activity.arguments);
    }

    public static final void goBack(PreviewSavedImageActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.onBackPressed();
    }

    public static final void openFeedback(PreviewSavedImageActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        FeedbackActivity.start(activity, "https://support.qq.com/product/PRODUCT_ID", "反馈与建议", EditorDefaults.Session.INSTANCE.getSessionId());
        // Clears the flag after feedback is launched, so bindTitleAndVisibility hides the row the
        // next time this screen is set up.
        activity.getSettingsStore().setFeedbackEnabled(false);
    }
}
