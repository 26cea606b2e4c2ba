/*
 * Holds one shared instance of each of five standard animation interpolators, so animation code
 * can reuse them instead of allocating new ones.
 */
package ui.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public final class Interpolators {
   public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
   public static final FastOutLinearInInterpolator fastOutLinearInterpolator = new FastOutLinearInInterpolator();
   public static final FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
   public static final LinearOutSlowInInterpolator linearOutSlowInterpolator = new LinearOutSlowInInterpolator();
   /**
    * Uses the default factor of 1, so the output is 1 - (1 - t)^2, and at t = 0.5 it is already
    * 0.75.
    */
   public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
}
