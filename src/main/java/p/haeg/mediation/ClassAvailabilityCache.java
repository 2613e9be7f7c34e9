/*
 * Caches, for each class name, whether the class was found. It loads the saved map at construction
 * and saves the whole map on every put.
 */
package p.haeg.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each looked-up class name is on the classpath, kept in PreferenceStore across sessions.
 * A new SDK or app version can change the classpath, so it then starts empty.
 */
public class ClassAvailabilityCache {

    public static final String PREF_KEY = "class_availability";

    public final Map<String, Boolean> classes = new HashMap<>();

    public ClassAvailabilityCache(boolean versionChanged) {
        if (versionChanged) {
            PreferenceStore.getInstance().remove(PREF_KEY);
        } else {
            classes.putAll(PreferenceStore.getInstance().getMap(PREF_KEY, String.class, Boolean.class));
        }
    }

    public synchronized boolean isCached(String className) {
        return classes.containsKey(className);
    }

    public synchronized boolean isAvailable(String className) {
        // This gives false both for a class recorded as missing and for one never looked up;
        // isCached tells the two apart.
        return Boolean.TRUE.equals(classes.get(className));
    }

    public synchronized void put(String className, boolean available) {
        classes.put(className, available);
        // The full map is written each time, so the stored copy matches memory after every put.
        PreferenceStore.getInstance().putMap(PREF_KEY, classes, String.class, Boolean.class);
    }
}
