/*
 * Keeps lists of cached reflection fields keyed by ReflectionId, both in memory and in the
 * preference store under each key's name. The constructor either deletes the stored entries for
 * the given keys or loads them into memory. cacheFields writes a list only when it differs from
 * the one already held, so identical results cause no store write. storeFields keeps the map and
 * the store in step.
 */
package p.haeg.mediation;

import com.mibefen.sdk.utils.CachedField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionCache {

    public final Map<ReflectionId, CachedFieldStack<CachedField>> fieldsByKey = new HashMap<>();

    public ReflectionCache(boolean persistNames, ReflectionId... fieldKeys) {
        // With no keys nothing is loaded or removed.
        if (fieldKeys.length < 1) return;
        // When true, stored entries for these keys are deleted and the map starts empty; otherwise
        // existing entries are loaded.
        if (persistNames) {
            storeAllNames(fieldKeys);
        } else {
            loadFields(fieldKeys);
        }
    }

    public void cacheFields(ReflectionId mapKey, CachedFieldStack<CachedField> loadedFields) {
        // Null or empty lists are ignored, and so is the UNCACHEABLE key.
        if (loadedFields != null && !loadedFields.isEmpty() && mapKey != ReflectionId.UNCACHEABLE) {
            if (this.fieldsByKey.containsKey(mapKey)) {
                CachedFieldStack<CachedField> existingFields = this.fieldsByKey.get(mapKey);
                // Lists are compared by size, then element by element. For example, if [a,b] is
                // held, a new [a,b] writes nothing, [a,c] is written at index 1, and [a] is
                // written because of size.
                if (existingFields.size() != loadedFields.size()) {
                    storeFields(mapKey, loadedFields);
                    return;
                }
                for (int i = 0; i < existingFields.size(); i++) {
                    if (!existingFields.get(i).equals(loadedFields.get(i))) {
                        storeFields(mapKey, loadedFields);
                        return;
                    }
                }
            } else {
                storeFields(mapKey, loadedFields);
            }
        }
    }

    public final void loadFields(ReflectionId... fieldKeys) {
        for (ReflectionId mapKey : fieldKeys) {
            // Keys missing from the store are left out of the map, so isCached returns false for
            // them.
            if (PreferenceStore.getInstance().contains(mapKey.name())) {
                this.fieldsByKey.put(mapKey, PreferenceStore.getInstance().getBox(mapKey.name(), CachedField.class));
            }
        }
    }

    public boolean isCached(ReflectionId reflectionId) {
        return fieldsByKey.containsKey(reflectionId);
    }

    public CachedFieldStack<CachedField> getCachedFields(ReflectionId reflectionId) {
        return fieldsByKey.get(reflectionId);
    }

    public final void storeFields(ReflectionId mapKey, CachedFieldStack<CachedField> loadedFields) {
        this.fieldsByKey.put(mapKey, loadedFields);
        PreferenceStore.getInstance().putBox(mapKey.name(), loadedFields, CachedField.class);
    }

    public final void storeAllNames(ReflectionId[] fieldKeys) {
        List<String> fieldNameList = new ArrayList<>();
        for (ReflectionId mapKey : fieldKeys) {
            if (PreferenceStore.getInstance().contains(mapKey.name())) {
                fieldNameList.add(mapKey.name());
            }
        }
        // Only names found in the store are removed, all in a single call.
        PreferenceStore.getInstance().removeAll(fieldNameList.toArray(new String[fieldNameList.size()]));
    }

}
