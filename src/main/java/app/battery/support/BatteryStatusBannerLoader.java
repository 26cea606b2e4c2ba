/*
 * Builds an anchored adaptive banner ad for the battery status screen and starts loading it. It
 * puts a new AdView in the activity's adView field and as the only child of its ad container. It
 * then sizes the banner from the container width converted to density-independent pixels.
 */
package app.battery.support;

import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import altelix.app.battery.charge.notification.BatteryPinkStatusActivity;
import altelix.app.battery.charge.notification.R;

public final class BatteryStatusBannerLoader implements Runnable {
    public final BatteryPinkStatusActivity activity;

    public BatteryStatusBannerLoader(BatteryPinkStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adView = new AdView(activity.getApplicationContext());
        activity.adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        // Clearing first leaves only one AdView in the container if this runs more than once.
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(activity.adView);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        float density = metrics.density;
        float containerWidth = activity.adContainer.getWidth();
        // Fall back to the screen width while the container is not laid out yet
        int adWidth = (int) ((containerWidth == 0.0F ? metrics.widthPixels : containerWidth) / density);
        // Example: a 1080 px wide container at density 2.75 gives 1080 / 2.75 = 392.7, truncated
        // to 392 dp, which the SDK turns into a banner size for the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        activity.adView.setAdSize(adSize);
        AdRequest request = new AdRequest.Builder().build();
        activity.adView.loadAd(request);
    }
}
