// Stand-in for the media player's TrackSelectionParameters (obfuscated in the Google Mobile Ads
// SDK, not served here): the values an oo0 builder holds, copied from it through its accessors.
// i, j viewport width and height; k viewport orientation may change; l, m, q, r the preferred
// video MIME types, audio languages, audio MIME types and text languages; s the preferred text
// role flags; w the track overrides; x the disabled track types.
package com.google.android.gms.internal.ads;

public class rr0 {
    public final int i;
    public final int j;
    public final boolean k;
    public final k63<String> l;
    public final k63<String> m;
    public final k63<String> q;
    public final k63<String> r;
    public final int s;
    public final o63<rj0, qq0> w;
    public final v63<Integer> x;

    @SuppressWarnings("unchecked")
    public rr0(oo0 builder) {
        i = oo0.c(builder);
        j = oo0.b(builder);
        k = oo0.l(builder);
        l = oo0.i(builder);
        m = oo0.f(builder);
        q = oo0.g(builder);
        r = oo0.h(builder);
        s = oo0.a(builder);
        w = oo0.j(builder);
        x = oo0.k(builder);
    }
}
