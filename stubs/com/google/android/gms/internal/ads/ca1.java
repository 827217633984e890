// Stand-in for an ad event listener of the Google Mobile Ads SDK (obfuscated, not served here):
// d is told of an event.
package com.google.android.gms.internal.ads;

public interface ca1 {
    void d(av event);
}
