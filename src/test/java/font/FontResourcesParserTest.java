/*
 * Robolectric tests of FontResourcesParser.parse against two font XML resources of the app: one
 * lists font files, the other names a downloadable-font provider. parse returns a different result
 * type for each kind, so each test casts the result to the type it expects. A hand-made parser
 * holding only an XML comment checks the error raised when there is no element at all.
 */
package font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.util.Xml;

import androidx.core.provider.FontRequest;

import com.galvato.R;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class FontResourcesParserTest {

    /**
     * Application resources from Robolectric. Both the font XML and the resource ids it refers to
     * are resolved through this object.
     */
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void parsesFontFilesOfAFamily() throws Exception {
        // If the file-list resource were parsed as a provider request, this cast would fail with
        // ClassCastException before any assertion runs.
        FontResourcesParser.FontFile[] fonts = ((FontResourcesParser.FontFamilyFiles) FontResourcesParser.parse(
                resources.getXml(R.font.example_font_files), resources)).getFonts();
        assertEquals(2, fonts.length);
        // The first entry is expected to carry its own weight 700, italic style, collection index
        // 2 and the variation string.
        assertEquals(700, fonts[0].getWeight());
        assertTrue(fonts[0].isItalic());
        assertEquals(2, fonts[0].getTtcIndex());
        assertEquals("'wdth' 150", fonts[0].getVariationSettings());
        // Both entries point at the same drawable resource id, so the parser is expected to return
        // the id as given, whatever kind of resource it is.
        assertEquals(R.drawable.app_logo, fonts[0].getResourceId());
        assertNotNull(fonts[0].getFileName());
        // The framework's attributes are read when the app's are absent.
        assertEquals(300, fonts[1].getWeight());
        assertFalse(fonts[1].isItalic());
        // Here index 0 and upright style are expected, as read for the second entry.
        assertEquals(0, fonts[1].getTtcIndex());
        assertEquals(R.drawable.app_logo, fonts[1].getResourceId());
    }

    @Test
    public void parsesProviderRequestAndRejectsDocumentWithoutStartTag() throws Exception {
        FontResourcesParser.ProviderFamilyResult result = (FontResourcesParser.ProviderFamilyResult)
                FontResourcesParser.parse(resources.getXml(R.font.example_font_provider), resources);
        FontRequest request = result.getRequest();
        assertEquals("com.example.fonts", request.getProviderAuthority());
        assertEquals("com.example.fonts.provider", request.getProviderPackage());
        assertEquals("name=Example", request.getQuery());
        // An empty certificate list is expected rather than null.
        assertTrue(request.getCertificates().isEmpty());
        assertEquals(1, result.getFetchStrategy());
        assertEquals(1000, result.getTimeoutMs());
        assertEquals("sans-serif", result.getSystemFontFamily());

        XmlPullParser empty = Xml.newPullParser();
        // Input holding only a comment reaches END_DOCUMENT before any START_TAG. parse must
        // report this with an XmlPullParserException instead of returning a result.
        empty.setInput(new StringReader("<!-- no element -->"));
        try {
            FontResourcesParser.parse(empty, resources);
            // This point is reached only if parse returned normally, which fails the test.
            fail();
        } catch (XmlPullParserException expected) {
            // The message is matched exactly, so rewording it in the parser breaks this test.
            assertEquals("No start tag found", expected.getMessage());
        }
    }
}
