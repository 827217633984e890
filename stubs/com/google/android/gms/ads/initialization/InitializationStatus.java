// Stand-in for the Google Mobile Ads SDK's
// com.google.android.gms.ads.initialization.InitializationStatus (the SDK is not served here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
