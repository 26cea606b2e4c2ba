package app.battery.support;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import altelix.app.battery.charge.notification.PinkMainActivity;

public final class MainFullScreenCallback extends FullScreenContentCallback {
    public final MainInterstitialLoadCallback outer;

    public MainFullScreenCallback(MainInterstitialLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The reference is cleared once the ad closes, and the flow continues to the music screen.
        outer.activity.interstitialAd = null;
        PinkMainActivity.openMusicActivity(outer.activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // On a show failure the reference is cleared and the flow continues to the music screen,
        // as after a failed load.
        outer.activity.interstitialAd = null;
        PinkMainActivity.openMusicActivity(outer.activity);
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
