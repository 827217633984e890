// Stand-in for a sink of the Google Mobile Ads SDK (obfuscated, not served here): c takes a
// builder's product.
package com.google.android.gms.internal.ads;

public interface ix2 {
    void c(String product);
}
