/*
 * Gson exclusion rule that drops every "creativeId" field after the first one and always drops
 * "jumpResult". No class is ever skipped.
 */
package p.haeg.mediation;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class CreativeIdExclusionStrategy implements ExclusionStrategy {

    /**
     * Counts across every call on this instance and is never reset, so a second serialization with
     * the same instance skips all creativeId fields.
     */
    public int creativeIdCount = 0;

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Only the first "creativeId" field seen is serialized
        if (f.getName().equals("creativeId")) {
            creativeIdCount++;
            return creativeIdCount > 1;
        }
        return f.getName().equals("jumpResult");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
