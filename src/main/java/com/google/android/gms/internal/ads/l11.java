/*
 * Keeps source, sink, builder and source.b.b from construction; d ignores its argument and passes
 * e.a(d, null, c.a) to f.c.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements ca1 {

    public final jr2 d;

    public final ix2 f;

    public final fx2 e;

    public final ar2 c;

    public l11(jr2 source, ix2 sink, fx2 builder) {
        this.d = source;
        this.f = sink;
        this.e = builder;
        this.c = source.b.b;
    }

    @Override
    public final void d(av ignored) {
        f.c(e.a(d, null, c.a));
    }
}
