/*
 * Replays a cached chain of fields on a new root object. resolve takes the path passed in or,
 * failing that, the one stored in the ReflectionCache under the id. follow handles the null-root
 * and empty-path cases, and step reads one field per level, fanning out over references, proxies
 * and container items through itemsOf. The walk is depth-first and stops at the first value the
 * accept test admits. ReflectionUtils3 reuses follow and itemsOf, so a search and its replay treat
 * each step type the same way.
 */
package p.haeg.mediation

import com.mibefen.sdk.utils.CachedField
import com.mibefen.sdk.utils.CachedFieldType
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicReference

/**
 * Follows a field path recorded by an earlier reflection search, so a later search on a new ad
 * object of the same network reads the value directly instead of walking all fields again.
 */
object ReflectionHelper {

    /**
     * Follows the path cached under id, or fields when given. With checkType the value must be
     * an instance of clazz.
     */
    @JvmStatic
    fun <T> resolve(
        id: ReflectionId,
        clazz: Class<T>,
        root: Any?,
        cache: ReflectionCache,
        fields: CachedFieldStack<CachedField>?,
        checkType: Boolean
    ): ReflectionResult<T> {
        // A path passed in wins over the cached one. When neither exists the result is not found,
        // and root is never touched. The second resolve starts from an empty prefix, so a found
        // path begins with a dot, such as ".adView.webView".
        val path = fields ?: cache.getCachedFields(id) ?: return ReflectionResult.notFound()
        return resolve(id, clazz, root, "", path, checkType)
    }

    /**
     * Follows fields from root; path is the dotted prefix of the result's path. An empty path
     * yields root itself.
     */
    @JvmStatic
    fun <T> resolve(
        id: ReflectionId,
        clazz: Class<T>,
        root: Any?,
        path: String,
        fields: CachedFieldStack<CachedField>,
        checkType: Boolean
    ): ReflectionResult<T> {
        // With checkType false the accept test passes every non-null value, so only the path
        // decides what comes back. The field the lambda ignores is the step that reached the
        // value.
        val found = follow(root, fields, path) { _, value -> !checkType || clazz.isInstance(value) }
        @Suppress("UNCHECKED_CAST")
        return found as ReflectionResult<T>
    }

    /**
     * Walks fields from root. A step through a collection, map or array tries each item for the
     * rest of the path, and the first item that leads to an accepted value wins.
     */
    fun follow(
        root: Any?,
        fields: List<CachedField>,
        path: String,
        accept: (CachedField?, Any) -> Boolean
    ): ReflectionResult<Any> {
        // A null root is never found, even when the path is empty.
        if (root == null) return ReflectionResult.notFound()
        if (fields.isEmpty()) {
            // With no steps the root itself is the candidate. Its parent is null and its path is
            // the given prefix unchanged.
            return if (accept(null, root)) ReflectionResult(true, root, null, path) else ReflectionResult.notFound()
        }
        return step(root, fields, 0, path, accept)
    }

    private fun step(
        current: Any,
        fields: List<CachedField>,
        index: Int,
        path: String,
        accept: (CachedField?, Any) -> Boolean
    ): ReflectionResult<Any> {
        val cachedField = fields[index]
        // A CachedField that yields no Field ends this branch as not found instead of throwing.
        val field = cachedField.getField() ?: return ReflectionResult.notFound()
        // A failed read and a null field value both end this branch. The caller's loop then moves
        // on to the next sibling item, if there is one.
        val value = try {
            field.get(current)
        } catch (e: Exception) {
            // The object is not of the class that declared the field, or the field is closed.
            null
        } ?: return ReflectionResult.notFound()
        // The dotted path grows only by the field name, not by an item index, so every item of one
        // collection shares the same path.
        val stepPath = path + "." + field.name
        val last = index == fields.size - 1
        // Objects reached through this step, each with the object they were read from.
        for ((next, parent) in itemsOf(value, cachedField.type, current)) {
            // Null items, such as a cleared WeakReference or a null list entry, are skipped; they
            // do not end the loop.
            if (next == null) continue
            if (last) {
                // On the last step the parent returned is the holder of the field or, for items,
                // the container itself.
                if (accept(cachedField, next)) return ReflectionResult(true, next, parent, stepPath)
            } else {
                // Recursion goes one level per cached field, so its depth is bounded by the path
                // length. An item whose sub-walk fails falls through to the next item.
                val result = step(next, fields, index + 1, stepPath, accept)
                if (result.isFound) return result
            }
        }
        return ReflectionResult.notFound()
    }

    /**
     * What a field value leads to for the given step type, each paired with its parent: the
     * holder of the field, or the container for items.
     */
    fun itemsOf(value: Any, type: CachedFieldType, holder: Any): List<Pair<Any?, Any>> {
        // A value whose runtime type does not fit the step type yields nothing usable. A non-proxy
        // under PROXY or a non-collection under COLLECTION gives an empty list. A non-reference
        // under WEAKREFERENCE gives a single null item, which step skips.
        return when (type) {
            CachedFieldType.REGULAR -> listOf(value to holder)
            CachedFieldType.WEAKREFERENCE -> listOf((value as? WeakReference<*>)?.get() to holder)
            CachedFieldType.ATOMICREFERENCE -> listOf((value as? AtomicReference<*>)?.get() to holder)
            CachedFieldType.PROXY ->
                if (Proxy.isProxyClass(value.javaClass)) listOf(Proxy.getInvocationHandler(value) to holder) else emptyList()
            // Map keys and map values are separate step types, so a cached path records which side
            // the match came from. Collection and map items go through snapshot, while arrays are
            // mapped directly.
            CachedFieldType.COLLECTION -> (value as? Collection<*>)?.let { snapshot(it) }?.map { it to value } ?: emptyList()
            CachedFieldType.OBJECT_ARRAY -> (value as? Array<*>)?.map { it to value } ?: emptyList()
            CachedFieldType.MAP_KEY -> (value as? Map<*, *>)?.let { snapshot(it.keys) }?.map { it to value } ?: emptyList()
            CachedFieldType.MAP_VALUE -> (value as? Map<*, *>)?.let { snapshot(it.values) }?.map { it to value } ?: emptyList()
        }
    }

    /**
     * Copies the items so that the SDK changing the collection meanwhile does not break the walk;
     * a collection that changes during the copy gives no items.
     */
    private fun snapshot(items: Collection<*>): List<Any?> {
        return try {
            // Only ConcurrentModificationException is turned into an empty list here; any other
            // exception from the copy reaches the caller.
            ArrayList(items)
        } catch (e: ConcurrentModificationException) {
            emptyList()
        }
    }
}
