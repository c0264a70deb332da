/*
 * Wraps an IndicatorSeekBar from an inflated layout and forwards its start, stop and seek events
 * to one HeightChangeListener, scaling seek progress down by 1000 on the way. The anonymous seek
 * listener reaches the private-style fields through the static access methods, and a size change
 * queues a rounded background for the container that holds the bar.
 */
package com.evrovex.puzzle.widget.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.media.ShapeHelper;

import com.kuxin.pintushouzhang.R;
import com.warkiz.widget.IndicatorSeekBar;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

@SuppressLint("ClickableViewAccessibility")
public final class MovieLinesHeightBar extends FrameLayout {
    /**
     * Null until setEventListener; each callback checks it, so events before that are dropped.
     */
    public HeightChangeListener listener;
    public final IndicatorSeekBar seekBar;
    public final View heightContainer;
    public final View viewLayout;
    public Map<Integer, View> viewCache;

    public interface HeightChangeListener {
        void onHeightChanged(float height);

        default void onStartTracking(IndicatorSeekBar seekBar) {
        }

        default void onStopTracking(IndicatorSeekBar seekBar) {
        }

        /** The default bodies, under the name Kotlin callers of this interface use. */
        final class DefaultImpls {
            public static void onStartTracking(HeightChangeListener listener, IndicatorSeekBar seekBar) {
            }

            public static void onStopTracking(HeightChangeListener listener, IndicatorSeekBar seekBar) {
            }
        }
    }

    public MovieLinesHeightBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
        LayoutInflater from = LayoutInflater.from(context);
        // Inflated with attach true, so the layout's root is added as a child of this FrameLayout.
        View inflate = from.inflate(R.layout.widget_movie_lines_height_bar, this, true);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(context).inflate(R.…s_height_bar, this, true)");
        this.viewLayout = inflate;
        View findViewById = inflate.findViewById(R.id.seekbarMovieLinesHeight);
        Intrinsics.checkNotNullExpressionValue(findViewById, "viewLayout.findViewById(….seekbarMovieLinesHeight)");
        this.seekBar = (IndicatorSeekBar) findViewById;
        View findViewById2 = inflate.findViewById(R.id.rlMovieLinesHeight);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "viewLayout.findViewById(R.id.rlMovieLinesHeight)");
        this.heightContainer = findViewById2;
        // Registered in the constructor after seekBar is assigned, so the callbacks always find it
        // set.
        this.seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                if (MovieLinesHeightBar.access$getSeekBar$p(MovieLinesHeightBar.this) != null) {
                    MovieLinesHeightBar movieLinesHeightBar = MovieLinesHeightBar.this;
                    HeightChangeListener eventListener = MovieLinesHeightBar.access$getEventListener$p(movieLinesHeightBar);
                    if (eventListener != null) {
                        // Passes this view's own seek bar field to the listener rather than the
                        // callback's argument.
                        eventListener.onStartTracking(MovieLinesHeightBar.access$getSeekBar$p(movieLinesHeightBar));
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (MovieLinesHeightBar.access$getSeekBar$p(MovieLinesHeightBar.this) != null) {
                    MovieLinesHeightBar movieLinesHeightBar = MovieLinesHeightBar.this;
                    HeightChangeListener eventListener = MovieLinesHeightBar.access$getEventListener$p(movieLinesHeightBar);
                    if (eventListener != null) {
                        eventListener.onStopTracking(MovieLinesHeightBar.access$getSeekBar$p(movieLinesHeightBar));
                    }
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams != null) {
                    HeightChangeListener eventListener = MovieLinesHeightBar.access$getEventListener$p(MovieLinesHeightBar.this);
                    if (eventListener != null) {
                        // The value passed on is seekParams.progressFloat divided by 1000.
                        eventListener.onHeightChanged(seekParams.progressFloat / 1000);
                    }
                }
            }
        });
    }

    public static final HeightChangeListener access$getEventListener$p(MovieLinesHeightBar $this) {
        return $this.listener;
    }

    public static final IndicatorSeekBar access$getSeekBar$p(MovieLinesHeightBar $this) {
        return $this.seekBar;
    }

    public final void setEventListener(HeightChangeListener heightChangeListener) {
        // A null listener throws here, so an existing listener cannot be cleared this way.
        Intrinsics.checkNotNullParameter(heightChangeListener, "listener");
        this.listener = heightChangeListener;
    }

    public final void setProgress(float progress) {
        // Takes the seek bar's own units, which onSeeking divides by 1000 before reporting.
        this.seekBar.setProgress(progress);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than run at once, so the background is built later on the main thread,
        // after the current size change has been handled.
        this.heightContainer.post(new Runnable() {
            @Override
            public final void run() {
                MovieLinesHeightBar.updateContainerBackground(MovieLinesHeightBar.this);
            }
        });
    }

    public static final void updateContainerBackground(MovieLinesHeightBar this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The corner radius is half the container's height, so the ends are fully round: a height
        // of 48 gives a radius of 24.
        this$0.heightContainer.setBackground(ShapeHelper.INSTANCE.roundRect(Color.parseColor("#56000000"), this$0.heightContainer.getHeight() / 2.0f));
    }
}
