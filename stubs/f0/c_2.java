// Stand-in for the androidx linear-out-slow-in interpolator (obfuscated name).
package f0;

import android.view.animation.PathInterpolator;

public class c_2 extends PathInterpolator {
    public c_2() { super(0f, 0f, 0.2f, 1f); }
}
