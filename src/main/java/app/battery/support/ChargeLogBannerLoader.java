/*
 * Builds an anchored adaptive banner ad for the charge log screen and starts loading it. A new
 * AdView is stored in the activity's adView field and becomes the only child of the ad container.
 * The banner width is the container width converted to density-independent pixels.
 */
package app.battery.support;

import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import altelix.app.battery.charge.notification.ChargePinkLogActivity;
import altelix.app.battery.charge.notification.R;

public final class ChargeLogBannerLoader implements Runnable {
    public final ChargePinkLogActivity activity;

    public ChargeLogBannerLoader(ChargePinkLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adView = new AdView(activity.getApplicationContext());
        activity.adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        // Removing old children first keeps a single AdView in the container when this runs again.
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(activity.adView);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        float density = metrics.density;
        float containerWidth = activity.adContainer.getWidth();
        // Fall back to the screen width while the container is not laid out yet
        int adWidth = (int) ((containerWidth == 0.0F ? metrics.widthPixels : containerWidth) / density);
        // Example: a 720 px container at density 2.0 gives 360 dp; if the container still reports
        // width 0, the screen width in pixels is used instead.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
        activity.adView.setAdSize(adSize);
        AdRequest request = new AdRequest.Builder().build();
        activity.adView.loadAd(request);
    }
}
