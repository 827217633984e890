// Stand-in for the immutable list (Guava's ImmutableList, shaded and obfuscated in the Google
// Mobile Ads SDK, not served here): v() is the empty list, w(item) a list of one item.
package com.google.android.gms.internal.ads;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

public final class k63<E> extends AbstractList<E> {
    private final List<E> items;

    private k63(List<E> items) {
        this.items = items;
    }

    public static <E> k63<E> v() {
        return new k63<>(Collections.<E>emptyList());
    }

    public static <E> k63<E> w(E item) {
        // Accepts a null item, whereas Guava's immutable lists reject null elements with
        // NullPointerException.
        return new k63<>(Collections.singletonList(item));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
