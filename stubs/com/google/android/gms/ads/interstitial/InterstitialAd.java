// Stand-in for the Google Mobile Ads interstitial: a load never has an ad and reports so.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The failure arrives before load returns, unlike the real, asynchronous load.
        callback.onAdFailedToLoad(new LoadAdError());
    }
    public abstract void show(Activity activity);
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
