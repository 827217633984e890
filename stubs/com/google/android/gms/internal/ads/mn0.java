// Stand-in for the Google Mobile Ads SDK's internal logger (obfuscated, not served here): e logs
// an error with its cause.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class mn0 {
    public static void e(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}
