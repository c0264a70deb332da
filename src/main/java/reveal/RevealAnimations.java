/*
 * Builds circular reveal animations for a CircularRevealWidget. One method pairs an animator on
 * the widget's RevealInfo with the platform circular reveal; the other returns a listener that
 * builds the widget's reveal cache at start and drops it at end.
 */
package reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimations {
  /**
   * The widget must already hold a RevealInfo, whose radius becomes the start radius, and it must
   * be a View. Both animators end at the given center and radius, played together; the center is
   * truncated to int for the platform call, so 10.7 becomes 10.
   */
  public static Animator createRevealAnimator(CircularRevealWidget view, float centerX, float centerY,
      float radius) {
    Animator animator = ObjectAnimator.ofObject(view, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
               CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo(centerX, centerY, radius));
    CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
    if (revealInfo == null) {
      throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
    }
    float startRadius = revealInfo.radius;
    Animator revealAnimator =
        ViewAnimationUtils.createCircularReveal((View) view, (int) centerX, (int) centerY,
            startRadius, radius);

    AnimatorSet set;
    set = new AnimatorSet();
    set.playTogether(animator, revealAnimator);
    return set;
  }

  /**
   * Attach this to the animator from createRevealAnimator so the cache exists only while the
   * reveal runs.
   */
  public static Animator.AnimatorListener createListener(final CircularRevealWidget view) {
    return new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animator) {
        view.destroyCircularRevealCache();
      }

      @Override public void onAnimationStart(Animator animator) {
        view.buildCircularRevealCache();
      }
    };
  }
}
