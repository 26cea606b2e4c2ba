// Stand-in for the androidx fast-out-slow-in interpolator (obfuscated name).
package f0;

import android.view.animation.PathInterpolator;

public class a_2 extends PathInterpolator {
    public a_2() { super(0.4f, 0f, 0.2f, 1f); }
}
