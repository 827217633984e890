// Stand-in for an ad response part of the Google Mobile Ads SDK (obfuscated, not served here):
// a is the value l11 hands its builder.
package com.google.android.gms.internal.ads;

public final class ar2 {
    public final String a;

    public ar2(String a) {
        this.a = a;
    }
}
