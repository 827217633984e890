/*
 * Reads a font-family XML resource through an XmlPullParser and returns one of two FamilyResult
 * forms. A ProviderFamilyResult is returned when the family names a font provider, and a
 * FontFamilyFiles holding one FontFile per font child otherwise. parse moves to the first start
 * tag and calls parseFamily, which requires that tag to be font-family. parseFamilyElement then
 * reads the family attributes. For a provider family it skips the children and loads certificates
 * through readCerts and decodeCertificates; otherwise it walks the children with parseFontElement.
 * skip consumes unwanted subtrees whole, so the shared parser stays in step as each method
 * advances it in place.
 */
package font;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;
import androidx.core.provider.FontRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontResourcesParser {

    /**
     * Marker type with no methods. Callers tell the two results apart by their concrete class.
     */
    public interface FamilyResult {}

    /**
     * Thin wrapper that returns the TypedValue type constant of one array entry.
     */
    public static int getType(TypedArray typedArray, int index) {
        return typedArray.getType(index);
    }

    /**
     * A structure class representing a single font entry.
     */
    public static final class FontFile {

        /**
         * Holds the font attribute read as a string. resourceId holds the same attribute as a
         * resource id, or 0 if it is absent.
         */
        public final String fileName;
        public int weight;
        public boolean italic;
        public String variationSettings;
        public int ttcIndex;
        public int resourceId;

        public FontFile(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex,
                 int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getResourceId() {
            return resourceId;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public String getVariationSettings() {
            return variationSettings;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }
    }

    /**
     * A structure class representing a family.
     */
    public static final class FontFamilyFiles implements FamilyResult {

        /**
         * Stored as given, in document order.
         */
        public final FontFile[] fonts;

        public FontFamilyFiles(FontFile[] files) {
            this.fonts = files;
        }

        public FontFile[] getFonts() {
            return fonts;
        }
    }

    /**
     * A structure class representing a family described by a font provider request.
     */
    public static final class ProviderFamilyResult implements FamilyResult {

        public final FontRequest request;
        public final int fetchStrategy;
        public final int timeoutMs;
        public final String systemFontFamily;

        public ProviderFamilyResult(FontRequest request, int fetchStrategy,
                             int timeoutMs, String systemFontFamily) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeoutMs = timeoutMs;
            this.systemFontFamily = systemFontFamily;
        }

        public int getFetchStrategy() {
            return fetchStrategy;
        }

        public FontRequest getRequest() {
            return request;
        }

        public String getSystemFontFamily() {
            return systemFontFamily;
        }

        public int getTimeoutMs() {
            return timeoutMs;
        }
    }

    public static FamilyResult parse(XmlPullParser parser, Resources resources) throws IOException,
            XmlPullParserException {
        int type;
        // Passes over every event before the first element, such as a processing instruction or
        // whitespace.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        // A document with no element at all is rejected instead of returning null.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return parseFamily(parser, resources);
    }

    public static List<List<byte[]>> readCerts(Resources resources, int certsId) {
        // Zero is the default that parseFamilyElement passes when the certificate attribute is
        // absent, so no certificates are returned.
        if (certsId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(certsId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            List<List<byte[]>> result = new ArrayList<>();
            // The entry is either a list of references to string arrays or a string array itself.
            if (getType(typedArray, 0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < typedArray.length(); i++) {
                    // Each non-zero reference becomes its own certificate set, and zero references
                    // are skipped. For example, an array of two valid references gives a result
                    // holding two lists.
                    int certId = typedArray.getResourceId(i, 0);
                    if (certId != 0) {
                        result.add(decodeCertificates(resources.getStringArray(certId)));
                    }
                }
            } else {
                // The whole array is read as a single set of strings, so the result holds one
                // list.
                result.add(decodeCertificates(resources.getStringArray(certsId)));
            }
            return result;
        } finally {
            // Runs on every path, including both early empty returns, so the TypedArray is always
            // recycled.
            typedArray.recycle();
        }
    }

    public static FamilyResult parseFamily(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the current event is a START_TAG named font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        String tag = parser.getName();
        if (tag.equals("font-family")) {
            return parseFamilyElement(parser, resources);
        }
        skip(parser);
        return null;
    }

    // Skips to the END_TAG matching the current START_TAG.
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Depth starts at 1 for the start tag that is already open. For <a><b/></a> read from <a>,
        // the events START b, END b and END a give depths 2, 1 and 0, and the method stops on a's
        // end tag.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
                    break;

            }
        }
    }

    public static FamilyResult parseFamilyElement(
            XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        // The attributes come from the tag the parser is currently on, which is the font-family
        // start tag.
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamily);
        String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
        int certsId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // When unset, the fetch strategy defaults to 1 and the timeout to 500 ms.
        int strategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int timeoutMs = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        String systemFontFamilyName = array.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);
        // Recycled before the parser moves on, because the attribute set is tied to the current
        // tag.
        array.recycle();

        // All three of authority, package and query must be present for a provider family. If any
        // is missing, the element is read as a family of font files.
        if (authority != null && providerPackage != null && query != null) {
            // Any children of a provider family are ignored. Events are consumed until the
            // family's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                skip(parser);
            }
            List<List<byte[]>> certs = readCerts(resources, certsId);
            return new ProviderFamilyResult(
                    new FontRequest(authority, providerPackage, query, certs),
                    strategy, timeoutMs, systemFontFamilyName);
        }
        List<FontFile> fonts = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Events other than start tags, such as text, are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String tag = parser.getName();
            // Only font children produce entries. Any other child element is skipped with its
            // whole subtree.
            if (tag.equals("font")) {
                fonts.add(parseFontElement(parser, resources));
            } else {
                skip(parser);
            }
        }
        // A family with no font children gives null instead of an empty FontFamilyFiles.
        if (fonts.isEmpty()) {
            // No fonts found.
            return null;
        }
        return new FontFamilyFiles(fonts.toArray(new FontFile[fonts.size()]));
    }

    public static FontFile parseFontElement(
            XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamilyFont);
        // Each attribute prefers the app-namespace value and falls back to the android: one. The
        // same rule is used for style, ttcIndex, variation settings and the font reference.
        int weightAttr = array.hasValue(R.styleable.FontFamilyFont_fontWeight)
                    ? R.styleable.FontFamilyFont_fontWeight
                    : R.styleable.FontFamilyFont_android_fontWeight;
        // Defaults to 400 when neither weight attribute is set.
        int weight = array.getInt(weightAttr, 400);
        int italicAttr = array.hasValue(R.styleable.FontFamilyFont_fontStyle)
                ? R.styleable.FontFamilyFont_fontStyle
                : R.styleable.FontFamilyFont_android_fontStyle;
        // Only a style value of 1 means italic. A missing value or any other value reads as
        // normal.
        boolean isItalic = (1 == array.getInt(italicAttr, 0));
        int ttcIndexAttr = array.hasValue(R.styleable.FontFamilyFont_ttcIndex)
                ? R.styleable.FontFamilyFont_ttcIndex
                : R.styleable.FontFamilyFont_android_ttcIndex;
        int variationSettingsAttr = array.hasValue(R.styleable.FontFamilyFont_fontVariationSettings)
                ? R.styleable.FontFamilyFont_fontVariationSettings
                : R.styleable.FontFamilyFont_android_fontVariationSettings;
        String variationSettings = array.getString(variationSettingsAttr);
        int ttcIndex = array.getInt(ttcIndexAttr, 0);
        int resourceAttr = array.hasValue(R.styleable.FontFamilyFont_font)
                ? R.styleable.FontFamilyFont_font
                : R.styleable.FontFamilyFont_android_font;
        // The same attribute gives both the resource id and its string form, so both describe one
        // font reference.
        int resourceId = array.getResourceId(resourceAttr, 0);
        String filename = array.getString(resourceAttr);
        array.recycle();
        // Consumes any content up to the font element's end tag, so the caller's loop resumes at
        // the next sibling.
        while (parser.next() != XmlPullParser.END_TAG) {
            skip(parser);
        }
        return new FontFile(filename, weight, isItalic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Decodes each string with Base64 DEFAULT flags and keeps the input order. Input that is not
     * valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static List<byte[]> decodeCertificates(String[] array) {
        List<byte[]> out = new ArrayList<>();
        for (String item : array) {
            out.add(Base64.decode(item, Base64.DEFAULT));
        }
        return out;
    }

}
