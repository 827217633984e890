// Stand-in for an ad server response of the Google Mobile Ads SDK (obfuscated, not served here):
// b is its response.
package com.google.android.gms.internal.ads;

public final class jr2 {
    public final ir2 b;

    public jr2(ir2 b) {
        this.b = b;
    }
}
