// Stand-in for the multidex Application (obfuscated name).
package i0;

import android.app.Application;

public class b extends Application {}
