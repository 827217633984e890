// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest (the SDK is not
// served here): an empty ad request, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
