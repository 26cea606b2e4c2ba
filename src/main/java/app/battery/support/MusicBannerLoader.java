/*
 * Builds an anchored adaptive banner ad for the music screen and starts loading it. A new AdView
 * goes into the activity's adView field and replaces everything in the ad container. The banner is
 * sized from the container width in density-independent pixels.
 */
package app.battery.support;

import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import altelix.app.battery.charge.notification.MusicPinkActivity;
import altelix.app.battery.charge.notification.R;

public final class MusicBannerLoader implements Runnable {
    public final MusicPinkActivity activity;

    public MusicBannerLoader(MusicPinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adView = new AdView(activity.getApplicationContext());
        activity.adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        // Clearing the container first keeps a single AdView there if this runs repeatedly.
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(activity.adView);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        float density = metrics.density;
        float containerWidth = activity.adContainer.getWidth();
        // Fall back to the screen width while the container is not laid out yet
        int adWidth = (int) ((containerWidth == 0.0F ? metrics.widthPixels : containerWidth) / density);
        // Example: a 1440 px container at density 3.5 gives 411.4, truncated to 411 dp; a
        // container of width 0 falls back to the screen width.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
        activity.adView.setAdSize(adSize);
        AdRequest request = new AdRequest.Builder().build();
        activity.adView.loadAd(request);
    }
}
