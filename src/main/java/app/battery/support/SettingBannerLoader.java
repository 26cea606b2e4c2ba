/*
 * Builds an anchored adaptive banner ad for the settings screen and starts loading it. A new
 * AdView is stored in the activity's adView field and becomes the container's only child. Its size
 * comes from the container width in density-independent pixels.
 */
package app.battery.support;

import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import altelix.app.battery.charge.notification.R;
import altelix.app.battery.charge.notification.SettingActivity;

public final class SettingBannerLoader implements Runnable {
    public final SettingActivity activity;

    public SettingBannerLoader(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adView = new AdView(activity.getApplicationContext());
        activity.adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        // Old children are removed first so repeated runs leave one AdView in the container.
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(activity.adView);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        float density = metrics.density;
        float containerWidth = activity.adContainer.getWidth();
        // Fall back to the screen width while the container is not laid out yet
        int adWidth = (int) ((containerWidth == 0.0F ? metrics.widthPixels : containerWidth) / density);
        // Example: a 1080 px container at density 3.0 gives 360 dp; if the container is not laid
        // out yet, the screen width in pixels is divided instead.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        activity.adView.setAdSize(adSize);
        AdRequest request = new AdRequest.Builder().build();
        activity.adView.loadAd(request);
    }
}
