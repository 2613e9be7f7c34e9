/*
 * sanitizeVast cuts a string down to its markup. extractUrls walks a document with an
 * XmlPullParser and sends every attribute value and text node through addIfUrl into an ordered
 * set.
 */
package p.haeg.mediation;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the URLs out of a VAST document.
 */
public final class VastUtils {

    private VastUtils() {
    }

    /**
     * The markup from its first '<' on, without a byte-order mark or leading text; "" for null.
     */
    public static String sanitizeVast(String vast) {
        if (vast == null) {
            return "";
        }
        int start = vast.indexOf('<');
        // Example: "abc <VAST/> " becomes "<VAST/>", and text with no '<' becomes "".
        return start < 0 ? "" : vast.substring(start).trim();
    }

    /**
     * Every element text and attribute value of the document that is a URL (http, https or
     * protocol-relative), in document order.
     */
    public static Set<String> extractUrls(String vast) throws XmlPullParserException, IOException {
        // LinkedHashSet keeps the first-seen order and drops a URL that appears twice.
        Set<String> urls = new LinkedHashSet<>();
        if (vast == null || vast.isEmpty()) {
            return urls;
        }
        // Malformed markup makes the parser throw, so a partial set is never returned.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(vast));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    addIfUrl(urls, parser.getAttributeValue(i));
                }
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                addIfUrl(urls, parser.getText());
            }
        }
        return urls;
    }

    private static void addIfUrl(Set<String> urls, String text) {
        if (text == null) {
            return;
        }
        String value = text.trim();
        if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("//")) {
            urls.add(value);
        }
    }
}
