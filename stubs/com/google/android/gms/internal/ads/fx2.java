// Stand-in for a builder of the Google Mobile Ads SDK (obfuscated, not served here): a builds its
// product from a response, an optional extra and a value of that response.
package com.google.android.gms.internal.ads;

public interface fx2 {
    String a(jr2 source, String extra, String value);
}
