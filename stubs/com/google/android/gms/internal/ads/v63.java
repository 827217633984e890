// Stand-in for the immutable set (Guava's ImmutableSet, shaded and obfuscated in the Google Mobile
// Ads SDK, not served here): s() is the empty set.
package com.google.android.gms.internal.ads;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

public final class v63<E> extends AbstractSet<E> {

    private v63() {
    }

    public static <E> v63<E> s() {
        return new v63<>();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.<E>emptySet().iterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
