/*
 * Declares the additional video CSI feature at version 1, plus a one-element array that holds it.
 */
package ads.video;

import feature.FeatureDescriptor;

public final class CsiConstants {
    public static final FeatureDescriptor additionalCsiParam = new FeatureDescriptor("additional_video_csi", 1L);

    public static final FeatureDescriptor[] additionalCsiParams = new FeatureDescriptor[] { additionalCsiParam };
}
