/*
 * Immutable snapshot of three video flags. They are copied once from a builder at construction and
 * exposed through getters.
 */
package ads.video;

import com.google.android.gms.internal.ads.j00;

public final class VideoOptions {
    public final boolean customControlsRequested;
    public final boolean startMuted;
    public final boolean clickToExpandRequested;

    /**
     * The values are copied here, so later changes to the builder do not affect this object.
     */
    public VideoOptions(j00 builder) {
        this.customControlsRequested = builder.c;
        this.startMuted = builder.d;
        this.clickToExpandRequested = builder.e;
    }

    public boolean getClickToExpandRequested() {
        return clickToExpandRequested;
    }

    public boolean getStartMuted() {
        return startMuted;
    }

    public boolean getCustomControlsRequested() {
        return customControlsRequested;
    }
}
