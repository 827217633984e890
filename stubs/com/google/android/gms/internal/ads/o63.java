// Stand-in for the immutable map (Guava's ImmutableMap, shaded and obfuscated in the Google Mobile
// Ads SDK, not served here): d() is the empty map.
package com.google.android.gms.internal.ads;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

public final class o63<K, V> extends AbstractMap<K, V> {

    private o63() {
    }

    public static <K, V> o63<K, V> d() {
        return new o63<>();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return Collections.emptySet();
    }
}
