package ui.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Shared instances, created once when the class loads and reused by every caller.
 */
public final class Interpolators {
   public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
   public static final f0.b fastOutLinearInterpolator = new f0.b();
   public static final f0.a_2 fastOutSlowInInterpolator = new f0.a_2();
   public static final f0.c_2 linearOutSlowInterpolator = new f0.c_2();
   public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
}
