// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.interstitial.InterstitialAd
// (the SDK is not served here). No ad is fetched: a load with an ad unit id succeeds, a blank ad
// unit id fails. Showing reports "shown" and then "dismissed", as if the user closed it at once;
// an ad shows only once. As with the SDK, results arrive later on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private static final String DOMAIN = "com.google.android.gms.ads";

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null ad unit id reaches onAdFailedToLoad here. The SDK's load throws
                // NullPointerException for a null id and must be called on the main thread.
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID.", DOMAIN));
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        final boolean alreadyShown = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback == null) {
                    return;
                }
                if (alreadyShown) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(3, "The ad has already been shown.", DOMAIN));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
