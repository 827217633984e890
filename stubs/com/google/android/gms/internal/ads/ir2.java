// Stand-in for the response held by a jr2 in the Google Mobile Ads SDK (obfuscated, not served
// here): b is its ar2 part.
package com.google.android.gms.internal.ads;

public final class ir2 {
    public final ar2 b;

    public ir2(ar2 b) {
        this.b = b;
    }
}
