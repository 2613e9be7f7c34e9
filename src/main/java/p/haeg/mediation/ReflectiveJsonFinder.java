/*
 * Searches an object graph by reflection for the first JSONObject that has at least a given number
 * of keys and all required keys. searchJsonRecursive walks each object's fields depth first. It
 * looks through WeakReference and AtomicReference targets, proxy invocation handlers, collections,
 * map values and object arrays, and records the field steps it took on a CachedFieldStack.
 * findJsonObject runs one search. findJsonObjectCached first tries a path stored in the shared
 * cache under a ReflectionId; on a miss it searches and stores the new path. A per-call visited
 * set, cleared when the call ends, keeps entered objects from being walked twice.
 */
package p.haeg.mediation;

import com.mibefen.sdk.utils.CachedField;
import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ReflectiveJsonFinder {

    /**
     * A single cache shared by every call and every ReflectionId; findJsonObjectCached reads and
     * writes it.
     */
    public static final ReflectionCache cache = new ReflectionCache(
            SdkSession.INSTANCE.getVersionChanged(),
            ReflectionId.getDefaults()
    );

    public static void reset() {
    }

    /**
     * Runs one uncached search; a null minKeys means 0 and a null maxDepth means 50. Returns null
     * for a null root, for no match, or on an IllegalAccessException.
     */
    public static JSONObject findJsonObject(Object root, Integer minKeys, String[] requiredKeys, Integer maxDepth) {
        if (root == null) {
            return null;
        }
        // Capacity 2000; holds the containers and objects already entered during this call only.
        BoundedIdentitySet<Object> visited = new BoundedIdentitySet<>(2000);

        try {
            ReflectionResult2<JSONObject> reflectionResult2 = searchJsonRecursive(root, minKeys != null ? minKeys : 0, requiredKeys, visited, new CachedFieldStack<>(), "", maxDepth != null ? maxDepth : 50, 0);
            if (reflectionResult2 == null) {
                return null;
            }
            return reflectionResult2.getValue();
        } catch (IllegalAccessException ignored) {
        } finally {
            // Cleared in finally, so the set is emptied whether the search matches, misses or
            // throws.
            visited.clear();
        }
        return null;
    }


    /**
     * Tries the cached field path for this id first; on a miss it runs the full search and stores
     * the path that found the match. Here a null maxDepth means 50.
     */
    public static JSONObject findJsonObjectCached(
            ReflectionId id,
            Object root, Integer minKeys, String[] requiredKeys, Integer maxDepth
    ) {
        if (root == null) {
            return null;
        }

        BoundedIdentitySet<Object> visited = new BoundedIdentitySet<>(2000);

        // The cached path is tried first. If it no longer resolves to a value, control falls
        // through to a full search.
        if (cache.isCached(id)) {
            ReflectionResult resolved = ReflectionHelper.resolve(
                    id,
                    JSONObject.class,
                    root,
                    cache,
                    null,
                    true
            );
            if (resolved.isFound()) {
                return (JSONObject) resolved.getValue();
            }
        }
        // On a match the search leaves the field steps from root to the match on this stack, and
        // that is what gets cached.
        CachedFieldStack<CachedField> path = new CachedFieldStack<>();
        try {
            ReflectionResult2<JSONObject> reflectionResult2 = searchJsonRecursive(root, minKeys != null ? minKeys : 0, requiredKeys, visited, path, "", maxDepth != null ? maxDepth : 50, 0);
            if (reflectionResult2 == null) {
                return null;
            }
            // Stored only after a match. A miss caches nothing, so the next call searches again.
            cache.cacheFields(id, path);

            return reflectionResult2.getValue();
        } catch (IllegalAccessException ignored) {
        } finally {
            visited.clear();
        }
        return null;
    }

    /**
     * Returns the first match in field order, depth first, or null. A nested call that gives up
     * pops the entry its caller pushed for it, so on a null return the stack is as the caller left
     * it. On success the stack holds one entry per step from root to match. Children are entered
     * only while currentDepth + 1 < maxDepth: with maxDepth 2, fields of the root and of objects
     * one step below it are tested, and no deeper object is entered.
     */
    public static ReflectionResult2<JSONObject> searchJsonRecursive(Object current, int minKeys, String[] requiredKeys, BoundedIdentitySet<Object> visited, CachedFieldStack<CachedField> path, String propertyPath, int maxDepth, int currentDepth) throws IllegalAccessException {
        // Fields come from ReflectionUtils2 with a filter built from the current depth.
        Field[] fields = ReflectionUtils2.getFields(current, true, ReflectionUtils2.depthFilter(currentDepth));

        if (fields.length < 1) {
            path.pop();
            return null;
        }
        // Objects whose class lies in either of the two package prefixes checked, one of them this
        // package, are not looked into.
        if (current.getClass().getPackage() != null && (current.getClass().getPackage().getName().startsWith("com.mibefen") || current.getClass().getPackage().getName().startsWith("p.haeg.mediation"))) {
            path.pop();
            return null;
        }

        for (Field field : fields) {
            Object value = ReflectionUtils2.getFieldValue(current, field);
            if (value == null || value.getClass().isEnum())
                continue;
            // The top entry before this field is remembered, so the catch below can tell whether
            // this field pushed an entry.
            CachedField top = path.isEmpty() ? null : path.lastElement();
            try {
                if (visited.contains(value)) continue;

                if (AdUtils.isOtherSimpleType(value.getClass(), String.class)) {
                    continue;
                }
                // A JSONObject field is a leaf: it either matches and ends the search or is
                // skipped, and it is never looked into.
                if (value instanceof JSONObject) {
                    JSONObject json = (JSONObject) value;
                    if (matchesJson(json, minKeys, requiredKeys)) {
                        path.push(new CachedField(field, CachedFieldType.REGULAR));
                        return new ReflectionResult2<>(json, propertyPath + "." + field.getName(), value, currentDepth);
                    }
                    continue;
                }

                if (AdUtils.isSimpleValue(value)) {
                    continue;
                }

                // For WeakReference and AtomicReference fields, a JSONObject target is tested and
                // any other target is searched one level deeper, with the reference kind recorded
                // on the path step.
                if (value instanceof WeakReference) {

                    // A JSONObject target that does not match ends this field; it is neither
                    // returned nor searched.
                    if (((WeakReference<?>) value).get() instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) ((WeakReference<?>) value).get();
                        if (matchesJson(jsonObject, minKeys, requiredKeys)) {
                            path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                            return new ReflectionResult2<>(jsonObject, propertyPath + "." + field.getName(), value, currentDepth);

                        }
                    } else if (currentDepth + 1 < maxDepth) {
                        path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                        ReflectionResult2<JSONObject> recursive = searchJsonRecursive(((WeakReference<?>) value).get(), minKeys, requiredKeys, visited, path, propertyPath + "." + field.getName(), maxDepth, currentDepth + 1);
                        if (recursive != null) return recursive;
                    }
                } else if (value instanceof AtomicReference) {
                    if (((AtomicReference<?>) value).get() instanceof JSONObject) {
                        JSONObject obj = (JSONObject) ((AtomicReference<?>) value).get();

                        if (matchesJson(obj, minKeys, requiredKeys)) {
                            path.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                            return new ReflectionResult2<>(obj, propertyPath + "." + field.getName(), value, currentDepth);

                        }
                    } else if (currentDepth + 1 < maxDepth) {
                        path.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                        ReflectionResult2<JSONObject> recursive = searchJsonRecursive(((AtomicReference<?>) value).get(), minKeys, requiredKeys, visited, path, propertyPath + "." + field.getName(), maxDepth, currentDepth + 1);
                        if (recursive != null) return recursive;
                    }
                } else if (value instanceof Proxy) {
                    // For a dynamic proxy, the search continues into its invocation handler rather
                    // than the proxy's own fields.
                    InvocationHandler handler = Proxy.getInvocationHandler(value);
                    if (currentDepth + 1 < maxDepth) {
                        path.push(new CachedField(field, CachedFieldType.PROXY));
                        ReflectionResult2<JSONObject> recursive = searchJsonRecursive(handler, minKeys, requiredKeys, visited, path, propertyPath + "." + field.getName(), maxDepth, currentDepth + 1);
                        if (recursive != null) return recursive;
                    }
                } else if (value instanceof Collection) {
                    if (((Collection<?>) value).isEmpty()) continue;
                    // The field is skipped when the innermost path step is this same Field taken
                    // as a collection.
                    if (!path.isEmpty() && path.lastElement().getType() == CachedFieldType.COLLECTION) {
                        if (path.lastElement().getField().equals(field)) continue;
                    }
                    for (Object item : (Collection<?>) value) {
                        if (item instanceof JSONObject) {
                            JSONObject obj = (JSONObject) item;
                            if (matchesJson(obj, minKeys, requiredKeys)) {
                                path.push(new CachedField(field, CachedFieldType.COLLECTION));
                                return new ReflectionResult2<>(obj, propertyPath + "." + field.getName(), value, currentDepth);
                            }
                        } else if (item != null) {
                            if (currentDepth + 1 < maxDepth) {
                                path.push(new CachedField(field, CachedFieldType.COLLECTION));
                                // The collection itself, not the item, is marked visited before
                                // each item is searched.
                                visited.add(value);
                                ReflectionResult2<JSONObject> recursive = searchJsonRecursive(item, minKeys, requiredKeys, visited, path, propertyPath + "." + field.getName(), maxDepth, currentDepth + 1);
                                if (recursive != null) return recursive;
                            }
                        }
                    }
                } else if (value instanceof Map) {
                    if (!path.isEmpty() && (path.lastElement().getType() == CachedFieldType.MAP_KEY || path.lastElement().getType() == CachedFieldType.MAP_VALUE)) {
                        if (path.lastElement().getField().equals(field)) continue;
                    }
                    try {
                        // Only map values are examined; keys are not searched.
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getValue() instanceof JSONObject) {
                                if (matchesJson((JSONObject) entry.getValue(), minKeys, requiredKeys)) {
                                    path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                    return new ReflectionResult2<>((JSONObject) entry.getValue(), propertyPath + "." + field.getName(), value, currentDepth);
                                }
                            } else {
                                if (entry.getValue() == null) continue;
                                if (currentDepth + 1 < maxDepth) {
                                    visited.add(value);
                                    path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                    ReflectionResult2<JSONObject> recursive = searchJsonRecursive(entry.getValue(), minKeys, requiredKeys, visited, path, propertyPath + "." + field.getName(), maxDepth, currentDepth + 1);
                                    if (recursive != null) return recursive;
                                }
                            }
                        }
                        // Once every entry has been tried without a match the field is done, and
                        // the fallback below is skipped.
                        continue;
                    } catch (ConcurrentModificationException e) {
                        // A ConcurrentModificationException is logged and control falls through to
                        // the fallback after this block.
                        ErrorLogger.logException(e);
                    }
                    // the map changed while iterating: walk its fields like any other object
                    if (currentDepth + 1 < maxDepth) {
                        visited.add(value);
                        path.push(new CachedField(field, CachedFieldType.REGULAR));
                        ReflectionResult2<JSONObject> recursive = searchJsonRecursive(value, minKeys, requiredKeys, visited, path, propertyPath + "." + field.getName(), maxDepth, currentDepth + 1);
                        if (recursive != null) return recursive;
                    }
                } else if (value instanceof Object[]) {
                    // Arrays follow the same rules as collections: empty ones are skipped, a
                    // repeat of the same array field is not re-entered, and each item is matched
                    // or searched.
                    if (((Object[]) value).length < 1) continue;
                    if (!path.isEmpty() && path.lastElement().getType() == CachedFieldType.OBJECT_ARRAY) {
                        if (path.lastElement().getField().equals(field)) continue;
                    }
                    for (Object item : (Object[]) value) {
                        if (item instanceof JSONObject) {
                            JSONObject obj = (JSONObject) item;
                            if (matchesJson(obj, minKeys, requiredKeys)) {
                                path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                return new ReflectionResult2<>(obj, propertyPath + "." + field.getName(), value, currentDepth);
                            }
                        } else if (item != null) {
                            if (currentDepth + 1 < maxDepth) {
                                path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                visited.add(value);
                                ReflectionResult2<JSONObject> recursive = searchJsonRecursive(item, minKeys, requiredKeys, visited, path, propertyPath + "." + field.getName(), maxDepth, currentDepth + 1);
                                if (recursive != null) return recursive;
                            }
                        }
                    }
                } else {
                    // Any other object is marked visited and searched field by field.
                    if (currentDepth + 1 < maxDepth) {
                        visited.add(value);
                        path.push(new CachedField(field, CachedFieldType.REGULAR));
                        ReflectionResult2<JSONObject> recursive = searchJsonRecursive(value, minKeys, requiredKeys, visited, path, propertyPath + "." + field.getName(), maxDepth, currentDepth + 1);
                        if (recursive != null) return recursive;
                    }
                }
            } catch (Exception e) {
                // If this field pushed an entry before failing, one entry is popped so the path
                // again ends where it did before this field. The error is logged and the next
                // field is tried.
                if (!path.isEmpty() && path.lastElement() != top) path.pop();
                ErrorLogger.logException(e);
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError is logged and the loop moves on without touching the path.
                ErrorLogger.logError(e);
            }
        }
        // Every field was tried without a match, so the entry pushed for this object is removed.
        path.pop();
        return null;
    }

    /**
     * Example with minKeys 2 and requiredKeys {"id"}: {"id":1} fails the size check, {"a":1,"b":2}
     * fails the key check, and {"id":1,"b":2} matches. A null or empty requiredKeys checks the
     * size only.
     */
    public static boolean matchesJson(JSONObject jsonObject, int minKeys, String[] requiredKeys) {
        if (jsonObject == null) {
            return false;
        }

        if (jsonObject.length() < minKeys) {
            return false;
        }

        if (requiredKeys == null) {
            return true;
        }

        for (String key : requiredKeys) {
            if (!jsonObject.has(key)) {
                return false;
            }
        }
        return true;
    }


}
