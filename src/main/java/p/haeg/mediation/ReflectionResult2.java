package p.haeg.mediation;

import com.mibefen.sdk.utils.CachedField;

import java.util.Objects;

/**
 * This class represents a result of reflection.
 * It contains the actual result object, the path to the object in the reflection tree,
 * the cached reflections and the field parent object.
 *
 * @param <T> the type of the result object
 */
public class ReflectionResult2<T> {

    /**
     * The result object.
     */
    public T value;

    /**
     * The path to the result object in the reflection tree.
     */
    public String path;

    /**
     * The parent object of the result object.
     */
    public Object parent;

    /**
     * Maximum depth recorded for the search; it is used only in toString here.
     */
    public int maxDeep;

    public CachedFieldStack<CachedField> cachedFields;

    /**
     * Default constructor.
     */
    public ReflectionResult2() {}

    /**
     * Constructor with for result.
     *
     * @param value         the result object
     * @param path          the path to the result object in the reflection tree
     * @param cachedFields the cached reflections
     * @param parent        the field parent object
     */
    public ReflectionResult2(T value, String path, CachedFieldStack<CachedField> cachedFields, Object parent, int maxDeep) {
        // Copies the given stack into a new one, so later changes to the caller's stack do not
        // affect this result.
        this(value, path, parent, maxDeep);
        this.cachedFields = new CachedFieldStack<>(cachedFields);
    }

    /**
     * Constructor for invoke result.
     *
     * @param value  the result object
     * @param path   the path to the result object in the reflection tree
     * @param parent the field parent object
     */
    public ReflectionResult2(T value, String path, Object parent, int maxDeep) {
        this.value = value;
        this.path = path;
        this.parent = parent;
        this.maxDeep = maxDeep;
    }

    public T getValue() {
        return value;
    }

    /**
     * Follows the cached field path from obj, leaving out its last {@code to} fields.
     */
    public Object resolveAtDepth(Object obj, int to) {
        // Returns null when there is no field path or when to exceeds its length; to equal to the
        // size resolves with an empty path.
        if(cachedFields == null) {
            return null;
        }
        if(to > cachedFields.size()) {
            return null;
        }
        // Walks the first size minus to fields from obj, so a to of 1 yields the parent of the
        // final value.
        ReflectionResult result = ReflectionHelper.resolve(ReflectionId.UNCACHEABLE, Object.class, obj, "", cachedFields.slice(0, cachedFields.size() - to), false);
        if(!result.isFound()) {
            return null;
        }
        return result.getValue();
    }


    /**
     * Returns the parent object of the result object.
     *
     * @return the parent object of the result object
     */
    public Object getParent() {
        return parent;
    }

    /**
     * Returns the path to the result object in the reflection tree.
     *
     * @return the path to the result object in the reflection tree
     */
    public String getPath() {
        return path;
    }

    public CachedFieldStack<CachedField> getCachedFields() {
        return cachedFields;
    }

    /**
     * Equality and hashing use only value, so results reached by different paths count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReflectionResult2<?> reflectionItem = (ReflectionResult2<?>) o;
        return Objects.equals(value, reflectionItem.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return "ReflectionResult{" +
                "max deep=" + maxDeep +
                ",\npath='" + path + '\'' +
                ",\nparent=" + parent +
                ",\nobject=" + value +
                "\n}";
    }
}
