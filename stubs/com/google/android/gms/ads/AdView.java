// Stand-in for the Google Mobile Ads banner view: it serves no ad and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) { super(context); }
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }
    @Override protected void onMeasure(int w, int h) { setMeasuredDimension(0, 0); }
    public void setAdUnitId(String id) {}
    public void setAdSize(AdSize size) {}
    public void loadAd(AdRequest request) {}
    /**
     * These do nothing; the real ones pause, resume and release the ad's web view.
     */
    public void pause() {}
    public void resume() {}
    public void destroy() {}
}
