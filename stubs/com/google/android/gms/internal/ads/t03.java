// Stand-in for the media player's Util (obfuscated in the Google Mobile Ads SDK, not served here):
// a is the device's API level, i(locale) the locale's BCP 47 language tag.
package com.google.android.gms.internal.ads;

import android.os.Build;

import java.util.Locale;

public final class t03 {
    public static final int a = Build.VERSION.SDK_INT;

    public static String i(Locale locale) {
        return locale.toLanguageTag();
    }
}
