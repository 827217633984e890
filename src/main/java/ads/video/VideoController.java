/*
 * Holds an optional controller and optional lifecycle callbacks under one lock, so the two are
 * paired once both exist, whichever arrives first. Setting callbacks passes them on when a
 * controller is present, and setting a controller replays any saved callbacks.
 */
package ads.video;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.i00;
import com.google.android.gms.internal.ads.mn0;
import com.google.android.gms.internal.ads.zy;

import javax.annotation.concurrent.GuardedBy;

public final class VideoController {

    @GuardedBy("lock")
    public zy controller;

    @GuardedBy("lock")
    public LifecycleCallbacks callbacks;

    public final Object lock = new Object();

    public void setVideoLifecycleCallbacks(LifecycleCallbacks callbacks) {
        // Stores the callbacks and forwards them to the underlying controller if one is attached.
        synchronized (lock) {
            this.callbacks = callbacks;
            if (controller != null) {
                try {
                    // A null callbacks value is passed on as null instead of being wrapped.
                    controller.K2(callbacks == null ? null : new i00(callbacks));
                } catch (RemoteException remoteException) {
                    mn0.e("Unable to call setVideoLifecycleCallbacks on video controller.", remoteException);
                }
            }
        }
    }

    public final zy getController() {
        synchronized (lock) {
            return controller;
        }
    }

    public final void setController(zy controller) {
        synchronized (lock) {
            this.controller = controller;
            if (callbacks != null) {
                // Calling the synchronized setter while this lock is already held works because
                // Java monitors are reentrant.
                setVideoLifecycleCallbacks(callbacks);
            }
        }
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it needs.
     */
    public static abstract class LifecycleCallbacks {
        public void onVideoStart() {}

        public void onVideoPlay() {}

        public void onVideoPause() {}

        public void onVideoEnd() {}

        public void onMuteChange(boolean isMuted) {}
    }
}
