package app.battery.support;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import altelix.app.battery.charge.notification.PinkMainActivity;

public final class MainFullScreenCallback extends FullScreenContentCallback {
    public final MainInterstitialLoadCallback loadCallback;

    public MainFullScreenCallback(MainInterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The reference is cleared once the ad closes, and the flow continues to the music screen.
        loadCallback.activity.interstitialAd = null;
        PinkMainActivity.openMusicActivity(loadCallback.activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // On a show failure the reference is cleared and the flow continues to the music screen,
        // as after a failed load.
        loadCallback.activity.interstitialAd = null;
        PinkMainActivity.openMusicActivity(loadCallback.activity);
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }
}
