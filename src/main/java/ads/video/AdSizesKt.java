/*
 * Static helpers around AdDimensions. The getters and flag checks simply delegate, while the
 * factories build sizes that are named, have a fixed width, or have a fixed height.
 */
package ads.video;

public final class AdSizesKt {
    public static final int getWidth(AdDimensions size) {
        return size.getWidth();
    }

    public static final int getHeight(AdDimensions size) {
        return size.getHeight();
    }

    public static final AdDimensions createNamed(
            int width,
            int height,
            String name) {
        return new AdDimensions(width,
                height,
                name);
    }

    public static final AdDimensions createFixedWidth(
            int width,
            int height
    ) {
        // The height is both passed to the constructor and stored as the height for a fixed width.
        // For example, createFixedWidth(320, 50) marks the width fixed and records 50.
        AdDimensions result = new AdDimensions(width, height);
        result.setWidthFixed(true);
        result.setHeightForFixedWidth(height);
        return result;
    }

    public static final AdDimensions createFixedHeight(
            int width,
            int height
    ) {
        // This mirrors createFixedWidth, but sets the height flag and stores the same height as
        // the fixed height.
        AdDimensions result = new AdDimensions(width, height);
        result.setHeightFixed(true);
        result.setFixedHeight(height);
        return result;
    }

    public static final boolean isFluid(AdDimensions size) {
        return size.isFluid();
    }

    public static final boolean isAutoHeight(AdDimensions size) {
        return size.isAutoHeight();
    }

    public static final boolean isFlexible(AdDimensions size) {
        return size.isFlexible();
    }
}
