// Stand-in for the Google Mobile Ads SDK's wrapper (obfuscated, not served here) through which a
// video controller reports to the app's VideoController.LifecycleCallbacks.
package com.google.android.gms.internal.ads;

import ads.video.VideoController;

public final class i00 {
    private final VideoController.LifecycleCallbacks callbacks;

    public i00(VideoController.LifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onVideoStart() {
        callbacks.onVideoStart();
    }

    public void onVideoPlay() {
        callbacks.onVideoPlay();
    }

    public void onVideoPause() {
        callbacks.onVideoPause();
    }

    public void onVideoEnd() {
        callbacks.onVideoEnd();
    }

    public void onMuteChange(boolean isMuted) {
        callbacks.onMuteChange(isMuted);
    }
}
