/*
 * Receives the result of loading the main screen's interstitial ad. On both paths it stores the
 * result in the activity's interstitialAd field, lets the window take touches again and hides the
 * loading spinner. A failed load goes straight to the music screen. A loaded ad is shown, and
 * MainFullScreenCallback opens the music screen once it is dismissed or fails to show.
 */
package app.battery.support;

import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import altelix.app.battery.charge.notification.PinkMainActivity;

public final class MainInterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final PinkMainActivity activity;

    public MainInterstitialLoadCallback(PinkMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        activity.interstitialAd = null;
        // FLAG_NOT_TOUCHABLE is cleared on both paths, so the screen accepts input again whatever
        // the outcome.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.loadingProgress.setVisibility(View.GONE);
        PinkMainActivity.openMusicActivity(activity);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        activity.interstitialAd = interstitialAd;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.loadingProgress.setVisibility(View.GONE);
        // This callback opens the music screen once the ad is dismissed. It is set before show so
        // no event is missed.
        interstitialAd.setFullScreenContentCallback(new MainFullScreenCallback(this));
        interstitialAd.show(activity);
    }
}
