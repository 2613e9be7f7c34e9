/*
 * getPattern returns null until load has run. Each load replaces the previous pattern rather than
 * adding to it.
 */
package p.haeg.mediation;

import org.json.JSONArray;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Holds the config's "spl" expressions as one pattern that matches any of them; null when the
 * list is empty or missing. An expression that does not compile is logged and left out.
 */
public class SplManager {

    private Pattern pattern;

    public void load(JSONArray expressions) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; expressions != null && i < expressions.length(); i++) {
            String expression = expressions.optString(i, "");
            // Empty entries are skipped, since an empty alternative would let the joined pattern
            // match anywhere.
            if (expression.isEmpty()) continue;
            try {
                // Each expression is compiled on its own first, so one bad entry is dropped
                // instead of making the whole joined pattern fail.
                Pattern.compile(expression);
                if (joined.length() > 0) joined.append('|');
                // Wrapping keeps the alternatives apart: ["ab", "", "c|d"] becomes (ab)|(c|d).
                joined.append('(').append(expression).append(')');
            } catch (PatternSyntaxException e) {
                ErrorLogger.logException(e);
            }
        }
        pattern = joined.length() > 0 ? Pattern.compile(joined.toString()) : null;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
