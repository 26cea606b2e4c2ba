// Stand-in for the androidx fast-out-linear-in interpolator (obfuscated name).
package f0;

import android.view.animation.PathInterpolator;

public class b extends PathInterpolator {
    public b() { super(0.4f, 0f, 1f, 1f); }
}
