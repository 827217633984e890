// Stand-in for an ad event of the Google Mobile Ads SDK (obfuscated, not served here); l11
// ignores its content.
package com.google.android.gms.internal.ads;

public final class av {
}
