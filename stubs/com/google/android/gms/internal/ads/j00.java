// Stand-in for the Google Mobile Ads SDK's VideoOptions.Builder (obfuscated, not served here):
// c custom controls requested, d start muted (the SDK starts videos muted unless told otherwise),
// e click to expand requested.
package com.google.android.gms.internal.ads;

public final class j00 {
    public boolean c = false;
    public boolean d = true;
    public boolean e = false;
}
