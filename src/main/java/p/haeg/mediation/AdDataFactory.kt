/*
 * Finds strings inside ad objects by passing a String predicate to ReflectionUtils3.search, and
 * reads static String fields through ReflectionUtils2. The two short findByKey forms use substring
 * matching with no length limit. The one without an id turns caching off with
 * ReflectionId.UNCACHEABLE.
 */
package p.haeg.mediation

/**
 * Finds string data in an ad object: the first String within depth md that contains a key, such
 * as a creative id, markup or a map key holding an ad id. The result's parent is the object or
 * container (for example the map) that holds the string. Paths are cached under the id as in
 * ReflectionUtils3.
 */
object AdDataFactory {

    @JvmStatic
    fun findByKey(obj: Any?, key: String?, md: Int?): ReflectionResult2<String>? {
        return findByKey(ReflectionId.UNCACHEABLE, obj, key, false, null, md)
    }

    @JvmStatic
    fun findByKey(id: ReflectionId?, obj: Any?, key: String?, md: Int?): ReflectionResult2<String>? {
        return findByKey(id, obj, key, false, null, md)
    }

    /**
     * With exactMatch the string must equal key rather than contain it; a non-null ml is the
     * longest string accepted.
     */
    @JvmStatic
    fun findByKey(id: ReflectionId?, obj: Any?, key: String?, exactMatch: Boolean, ml: Int?, md: Int?): ReflectionResult2<String>? {
        // A null key returns null without any search.
        if (key == null) return null
        @Suppress("UNCHECKED_CAST")
        return ReflectionUtils3.search(id, obj, md) { _, _, value ->
            value is String && (ml == null || value.length <= ml) && (if (exactMatch) value == key else value.contains(key))
        } as ReflectionResult2<String>?
    }

    /**
     * The static String field fieldName of clazz, such as a version constant; null if absent.
     */
    @JvmStatic
    fun readStringField(clazz: Class<*>?, fieldName: String?): String? {
        val field = ReflectionUtils2.findField(clazz, fieldName) ?: return null
        return try {
            // Any failure gives null, including a private field that cannot be opened or a
            // non-static field read with a null receiver; a value that is not a String also gives
            // null.
            field.isAccessible = true
            field.get(null) as? String
        } catch (e: Exception) {
            null
        }
    }
}
