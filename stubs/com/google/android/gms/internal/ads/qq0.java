// Stand-in for the media player's TrackSelectionOverride (obfuscated in the Google Mobile Ads SDK,
// not served here): the value of a track override; nothing in the tree reads it.
package com.google.android.gms.internal.ads;

public final class qq0 {
}
