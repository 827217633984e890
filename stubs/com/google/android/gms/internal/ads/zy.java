// Stand-in for the Google Mobile Ads SDK's video controller interface (its obfuscated
// IVideoController, not served here): K2 hands it the lifecycle callbacks wrapper, or null to
// clear them.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface zy {
    void K2(i00 callbacks) throws RemoteException;
}
