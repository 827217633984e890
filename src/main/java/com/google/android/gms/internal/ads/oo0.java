/*
 * Holds ten settings that start from fixed defaults or are copied field by field from an rr0, are
 * changed through the chainable d and e, and are read back through static accessors that take the
 * instance. d can change h and g only when the captioning service is enabled, and e overwrites a,
 * b and c together.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.accessibility.CaptioningManager;

import java.util.Locale;

public class oo0 {

    public int b;
    public int a;

    public final k63<String> d;
    public k63<String> g;
    public int h;
    public final k63<String> e;
    public final k63<String> f;
    public boolean c;
    public final o63<rj0, qq0> i;
    public final v63<Integer> j;

    @Deprecated
    public oo0() {
        // Defaults: a and b at Integer.MAX_VALUE, c true, the four k63 fields from k63.v(), h at
        // 0, i from o63.d() and j from v63.s().
        a = Integer.MAX_VALUE;
        b = Integer.MAX_VALUE;
        c = true;
        d = k63.v();
        e = k63.v();
        f = k63.v();
        g = k63.v();
        h = 0;
        i = o63.d();
        j = v63.s();
    }

    /**
     * Each field is copied straight from the matching rr0 field, so later d or e calls start from
     * that object's values.
     */
    public oo0(rr0 source) {
        a = source.i;
        b = source.j;
        c = source.k;
        d = source.l;
        e = source.m;
        f = source.q;
        g = source.r;
        h = source.s;
        i = source.w;
        j = source.x;
    }

    public static int a(oo0 builder) {
        return builder.h;
    }

    public static int b(oo0 builder) {
        return builder.b;
    }

    public static int c(oo0 builder) {
        return builder.a;
    }

    public static k63 f(oo0 builder) {
        return builder.e;
    }

    public static k63 g(oo0 builder) {
        return builder.f;
    }

    public static k63 h(oo0 builder) {
        return builder.g;
    }

    public static k63 i(oo0 builder) {
        return builder.d;
    }

    public static o63 j(oo0 builder) {
        return builder.i;
    }

    public static v63 k(oo0 builder) {
        return builder.j;
    }

    public static boolean l(oo0 builder) {
        return builder.c;
    }

    public final oo0 d(Context context) {
        CaptioningManager captioningManager;
        if (t03.a >= Build.VERSION_CODES.KITKAT) {
            // Below 23 the current thread must have a Looper before the service is queried; from
            // 23 on the check is skipped.
            boolean looperReady = t03.a >= Build.VERSION_CODES.M || Looper.myLooper() != null;
            if (looperReady
                    && (captioningManager = (CaptioningManager) context.getSystemService(
                    Context.CAPTIONING_SERVICE)) != null
                    && captioningManager.isEnabled()) {
                // h is set before the locale is read, so an enabled service without a locale still
                // changes h while g keeps its earlier value.
                h = 1088;
                Locale rawLocale = captioningManager.getLocale();
                if (rawLocale != null) {
                    // g is replaced with a k63 built from t03.i of the locale.
                    g = k63.w(t03.i(rawLocale));
                }
            }
        }
        return this;
    }

    public oo0 e(int viewportWidth, int viewportHeight, boolean viewportOrientationMayChange) {
        a = viewportWidth;
        b = viewportHeight;
        c = viewportOrientationMayChange;
        return this;
    }
}
