/*
 * parseAdXmls trims the input and hands it to collect. collect parses one document, notes whether
 * its root is VAST, and gathers any text that looks like more XML. It then recurses into each
 * gathered text, and all levels add to one shared result list.
 */
package p.haeg.mediation;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Finds the VAST documents in an ad's markup.
 */
public class VastXmlParser {

    /**
     * The text itself when its root element is VAST, then, depth first, each VAST document carried
     * inside it as text or CDATA (as wrappers and verification nodes do). Malformed XML throws.
     */
    public static List<String> parseAdXmls(String xml) throws XmlPullParserException, IOException {
        List<String> found = new ArrayList<>();
        collect(xml.trim(), found);
        return found;
    }

    private static void collect(String xml, List<String> found) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns the tag as written, so a prefixed root such as
        // v:VAST does not count.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        boolean isVast = false;
        List<String> embedded = new ArrayList<>();
        int token = parser.getEventType();
        while (token != XmlPullParser.END_DOCUMENT) {
            if (token == XmlPullParser.START_TAG && parser.getDepth() == 1) {
                isVast = "VAST".equalsIgnoreCase(parser.getName());
            } else if (token == XmlPullParser.TEXT || token == XmlPullParser.CDSECT) {
                String text = parser.getText() == null ? "" : parser.getText().trim();
                // Text counts as embedded XML when it starts, ignoring case, with <VAST or an XML
                // declaration. A declared document whose root is not VAST is parsed but not added.
                if (text.regionMatches(true, 0, "<VAST", 0, 5) || text.regionMatches(true, 0, "<?xml", 0, 5)) {
                    embedded.add(text);
                }
            }
            token = parser.next();
        }
        if (isVast) {
            // The outer document is added before any it carries, so a wrapper holding one inline
            // VAST gives [wrapper, inline].
            found.add(xml);
        }
        for (String inner : embedded) {
            collect(inner, found);
        }
    }
}
