// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads.AdSize), which is
// not served here: a width and height in dp with a name. As in the SDK, width -3 with height -4 is
// the fluid size and height -2 is the automatic height; a size with one side fixed and the other
// adapting (width fixed or height fixed) is flexible.
package ads.video;

public final class AdDimensions {
    private final int width;
    private final int height;
    private final String name;
    private boolean widthFixed;
    private boolean heightFixed;
    private int heightForFixedWidth;
    private int fixedHeight;

    public AdDimensions(int width, int height) {
        // Names a custom size just "WxH", for example 320x50. The SDK's AdSize adds an "_as"
        // suffix and writes FULL or AUTO for sides of -1 and -2.
        this(width, height, width + "x" + height);
    }

    public AdDimensions(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidthFixed(boolean widthFixed) {
        this.widthFixed = widthFixed;
    }

    public void setHeightForFixedWidth(int heightForFixedWidth) {
        this.heightForFixedWidth = heightForFixedWidth;
    }

    public void setHeightFixed(boolean heightFixed) {
        this.heightFixed = heightFixed;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public boolean isFluid() {
        return width == -3 && height == -4;
    }

    public boolean isAutoHeight() {
        return height == -2;
    }

    public boolean isFlexible() {
        return widthFixed || heightFixed;
    }

    @Override
    public String toString() {
        return name;
    }
}
