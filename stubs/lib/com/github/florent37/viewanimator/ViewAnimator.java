// Stand-in for florent37 ViewAnimator (not served): only the members this app calls, on ObjectAnimator.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewAnimator {
    public interface Start {
        void onStart();
    }

    public interface Stop {
        void onStop();
    }

    public static AnimationBuilder animate(View view) {
        return new AnimationBuilder(view);
    }

    public static final class AnimationBuilder {
        private final View view;
        private float[] alpha;
        private long duration = 300;
        private Start start;
        private Stop stop;

        AnimationBuilder(View view) {
            this.view = view;
        }

        public AnimationBuilder alpha(float... values) {
            this.alpha = values;
            return this;
        }

        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder onStart(Start start) {
            this.start = start;
            return this;
        }

        public AnimationBuilder onStop(Stop stop) {
            this.stop = stop;
            return this;
        }

        /**
         * Returns nothing, unlike the library's start(), which returns the ViewAnimator.
         */
        public void start() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (start != null) start.onStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (stop != null) stop.onStop();
                }
            });
            animator.start();
        }
    }
}
