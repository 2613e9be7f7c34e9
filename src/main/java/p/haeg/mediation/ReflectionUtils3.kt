/*
 * Runs reflective searches over an ad's object graph. search first tries the path cached for the
 * id through ReflectionHelper.follow. On a miss it calls visit, which tests every value reachable
 * from a node's fields through reachedFrom and only then descends into the children it queued.
 * SearchState carries the depth limit, the predicate, the visited set and the stack of fields from
 * the root, so a match can be stored as a path for later replay. getObjectsOrEmpty reuses visit
 * with a collecting list. The callback form of resolve runs the same search on Dispatchers.Default
 * and delivers on the main thread.
 */
package p.haeg.mediation

import android.webkit.ValueCallback
import com.mibefen.sdk.utils.CachedField
import com.mibefen.sdk.utils.CachedFieldType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicReference

/**
 * Searches an ad object's fields, down to a depth md, for a value: of a class, of a class name,
 * under a field name, or any value a predicate accepts. The search follows WeakReference,
 * AtomicReference, proxies and the items of collections, maps and arrays. The field path that
 * found the value is cached under the ReflectionId (never for UNCACHEABLE), and the next search
 * with that id follows the cached path first. The fields of the root are at depth 0, so md 0
 * searches only the root's own fields; a null md counts as 0, and a null id as UNCACHEABLE.
 */
object ReflectionUtils3 {

    /**
     * SupervisorJob keeps one failed search from cancelling the others in this scope. Nothing here
     * cancels the scope, so a launched search always runs to its end.
     */
    private val searchScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Shared with ReflectiveJsonFinder, so each id has one stored path. */
    private val cache: ReflectionCache
        get() = ReflectiveJsonFinder.cache

    /**
     * The first value of class targetClassToCast found in classFromWhichToExtract within md.
     */
    @JvmStatic
    fun <T> resolve(refId: ReflectionId?, targetClassToCast: Class<T>, classFromWhichToExtract: Any?, md: Int?): T? {
        // A search that finds nothing returns null, and so does a null root.
        return findField(refId, targetClassToCast, classFromWhichToExtract, md)?.value
    }

    @JvmStatic
    fun <T> resolve(targetClassToCast: Class<T>, classFromWhichToExtract: Any?, md: Int?): T? {
        return resolve(ReflectionId.UNCACHEABLE, targetClassToCast, classFromWhichToExtract, md)
    }

    /**
     * Runs the search off the calling thread and hands the result, null included, to onResolved
     * on the main thread.
     */
    @JvmStatic
    fun <T> resolve(refId: ReflectionId?, targetClassToCast: Class<T>, classFromWhichToExtract: Any?, md: Int?, onResolved: ValueCallback<T>) {
        // The caller's thread is not blocked. onResolved receives null both when nothing matched
        // and when the root was null.
        searchScope.launch {
            val value = resolve(refId, targetClassToCast, classFromWhichToExtract, md)
            withContext(Dispatchers.Main) {
                onResolved.onReceiveValue(value)
            }
        }
    }

    @JvmStatic
    fun <T> resolve(targetClassToCast: Class<T>, classFromWhichToExtract: Any?, md: Int?, onResolved: ValueCallback<T>) {
        resolve(ReflectionId.UNCACHEABLE, targetClassToCast, classFromWhichToExtract, md, onResolved)
    }

    /**
     * As resolve, but returns the whole result: the value, the object or container holding it,
     * and its field path.
     */
    @JvmStatic
    fun <T> findField(refId: ReflectionId?, clazz: Class<T>, obj: Any?, md: Int?): ReflectionResult2<T>? {
        // The cast is unchecked, but the predicate accepts only instances of clazz, so a found
        // value is a T.
        @Suppress("UNCHECKED_CAST")
        return search(refId, obj, md) { _, _, value -> clazz.isInstance(value) } as ReflectionResult2<T>?
    }

    /**
     * The first value whose class's simple name contains className, such as a network's adapter
     * ("AdMob" finds an AdMobAdapter).
     */
    @JvmStatic
    fun findField(obj: Any?, className: String, md: Int?): ReflectionResult2<Any>? {
        // The match is on the runtime class's simple name. An anonymous class has an empty simple
        // name, so it never matches a non-empty className.
        return search(ReflectionId.UNCACHEABLE, obj, md) { _, _, value -> value.javaClass.simpleName.contains(className) }
    }

    /**
     * The value of the first field named key found within md.
     */
    @JvmStatic
    fun findByKey(key: String?, obj: Any?, md: Int?): Any? {
        // Only REGULAR values count, so a field named key is matched by its own value and not by
        // the items inside it. A null key matches no field.
        return search(ReflectionId.UNCACHEABLE, obj, md) { field, type, _ ->
            type == CachedFieldType.REGULAR && field.name == key
        }?.value
    }

    /**
     * Every value of class clazz found within md, in search order.
     */
    @JvmStatic
    fun <T> getObjectsOrEmpty(clazz: Class<T>, obj: Any?, md: Int?): List<T> {
        // A non-null collected list makes visit record every match instead of returning at the
        // first, and no cache is read or written. Matches are tested before the visited check, so
        // a value reachable through two fields is collected twice; the visited set only stops
        // repeated descent.
        if (obj == null) return emptyList()
        val state = SearchState(md ?: 0, { _, _, value -> clazz.isInstance(value) }, ArrayList())
        visit(obj, 0, "", state)
        @Suppress("UNCHECKED_CAST")
        return state.collected as List<T>
    }

    /**
     * Drops the cached paths held in memory, so the next searches walk the fields again and
     * store what they find.
     */
    @JvmStatic
    fun reset() {
        // The cache belongs to ReflectiveJsonFinder, so clearing it also drops the paths stored by
        // ReflectiveJsonFinder's searches.
        cache.fieldsByKey.clear()
    }

    /**
     * The search behind all forms: the cached path for refId first, then the fields of root down
     * to md. match sees the field, how the value was reached through it, and the value.
     */
    fun search(
        refId: ReflectionId?,
        root: Any?,
        md: Int?,
        match: (Field, CachedFieldType, Any) -> Boolean
    ): ReflectionResult2<Any>? {
        if (root == null) return null
        // A cached path is replayed only for a real id that has a stored path. The replayed value
        // must still pass match with the cached field's own type, so a path that now leads to a
        // different kind of object falls through to a full search.
        if (refId != null && refId != ReflectionId.UNCACHEABLE && cache.isCached(refId)) {
            val cachedFields = cache.getCachedFields(refId)
            val followed = ReflectionHelper.follow(root, cachedFields, "") { cachedField, value ->
                cachedField != null && cachedField.getField()?.let { match(it, cachedField.getType(), value) } == true
            }
            if (followed.isFound) {
                // Depth is the path length minus one, matching visit, where the root's fields sit
                // at depth 0. A one-field path therefore gives depth 0.
                return ReflectionResult2<Any>(followed.value, followed.path, cachedFields, followed.parent, cachedFields.size - 1)
            }
        }
        val state = SearchState(md ?: 0, match, null)
        val result = visit(root, 0, "", state) ?: return null
        // The path found by a full search is stored under refId, so the next search with this id
        // can replay it first.
        if (refId != null) cache.cacheFields(refId, result.cachedFields)
        return result
    }

    /**
     * A null collected list means stop at the first match; a non-null list means gather every
     * match.
     */
    private class SearchState(
        val maxDepth: Int,
        val match: (Field, CachedFieldType, Any) -> Boolean,
        val collected: MutableList<Any>?
    ) {
        // Capped like ReflectiveJsonFinder's, so cycles and shared objects are walked once.
        val visited = BoundedIdentitySet<Any>(2000)
        /**
         * Mirrors the fields from the root to the node being visited. visit pushes before each
         * descent and pops after it, so the stack is back at its starting level when a search
         * ends.
         */
        val path = CachedFieldStack<CachedField>()
    }

    /**
     * Tests every value reachable from node's fields first, then descends into them, so a match
     * nearer the root wins over a deeper one under an earlier field.
     */
    private fun visit(node: Any, depth: Int, propertyPath: String, state: SearchState): ReflectionResult2<Any>? {
        // Only the root is added here. Every other node is added by its parent just before it is
        // visited, so a cycle cannot lead back into the root.
        if (depth == 0) state.visited.add(node)
        val children = ArrayList<Triple<Field, CachedFieldType, Any>>()
        // depthFilter lets static fields through only on the root. getFields has already opened
        // each field, so getFieldValue reads it directly.
        for (field in ReflectionUtils2.getFields(node, true, ReflectionUtils2.depthFilter(depth))) {
            try {
                // Null field values are skipped. An exception while handling one field is logged,
                // and the loop moves on to the next field.
                val value = ReflectionUtils2.getFieldValue(node, field) ?: continue
                for (reached in reachedFrom(value, node)) {
                    val item = reached.value ?: continue
                    // The matching step is pushed only long enough to build the result from the
                    // path so far, then popped so the stack stays at this node's level.
                    if (state.match(field, reached.type, item)) {
                        state.path.push(CachedField(field, reached.type))
                        val result = ReflectionResult2(item, propertyPath + "." + field.name, state.path, reached.parent, depth)
                        state.path.pop()
                        // In collect mode a match does not stop the search, and the matched object
                        // can still be descended into later.
                        if (state.collected == null) return result
                        state.collected.add(item)
                    }
                    // Children are queued only below maxDepth. With md 0 the root's fields are
                    // tested but nothing is entered; with md 1 the objects held in the root's
                    // fields are searched as well.
                    if (depth < state.maxDepth && reached.descend && isSearchable(item)) {
                        children.add(Triple(field, reached.type, item))
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
        // Children are entered in field order only after all of this node's values have been
        // tested. visited is checked at entry, so an object queued from two fields is searched
        // once, under the first.
        for ((field, type, child) in children) {
            if (state.visited.contains(child)) continue
            state.visited.add(child)
            state.path.push(CachedField(field, type))
            val result = visit(child, depth + 1, propertyPath + "." + field.name, state)
            // The pop runs before the return, so the path stack unwinds level by level as a found
            // result travels up.
            state.path.pop()
            if (result != null) return result
        }
        return null
    }

    /**
     * descend is false for a container or reference value itself, so only its contents are
     * entered.
     */
    private class Reached(val type: CachedFieldType, val value: Any?, val parent: Any, val descend: Boolean)

    /**
     * A field value itself, and what it leads to: the referent of a reference, the handler of a
     * proxy, the items of a collection or array, the keys and values of a map. Containers and
     * references are tested as values but only what they lead to is descended into.
     */
    private fun reachedFrom(value: Any, holder: Any): List<Reached> {
        val container = value is WeakReference<*> || value is AtomicReference<*> || Proxy.isProxyClass(value.javaClass) ||
            value is Collection<*> || value is Map<*, *> || value is Array<*>
        /**
         * The field value is always tested first as REGULAR, even for a container, so a search for
         * a List finds the list itself.
         */
        val reached = arrayListOf(Reached(CachedFieldType.REGULAR, value, holder, !container))
        /**
         * Each item of a container is paired with the container as its parent. For a reference or
         * a proxy, the parent stays the holder of the field.
         */
        for (cachedType in itemTypes(value)) {
            ReflectionHelper.itemsOf(value, cachedType, holder).forEach { (item, parent) ->
                reached.add(Reached(cachedType, item, parent, true))
            }
        }
        return reached
    }

    /**
     * The order of the checks matters. A proxy that also implements Collection is followed through
     * its handler, not its items, because the proxy check comes first.
     */
    private fun itemTypes(value: Any): List<CachedFieldType> = when {
        value is WeakReference<*> -> listOf(CachedFieldType.WEAKREFERENCE)
        value is AtomicReference<*> -> listOf(CachedFieldType.ATOMICREFERENCE)
        Proxy.isProxyClass(value.javaClass) -> listOf(CachedFieldType.PROXY)
        value is Collection<*> -> listOf(CachedFieldType.COLLECTION)
        // A map gives two step types in this order, so all its keys are tested before any of its
        // values.
        value is Map<*, *> -> listOf(CachedFieldType.MAP_KEY, CachedFieldType.MAP_VALUE)
        value is Array<*> -> listOf(CachedFieldType.OBJECT_ARRAY)
        else -> emptyList()
    }

    /**
     * Plain values (primitives, strings, enums, classes, primitive arrays) have nothing to find,
     * and this SDK's own objects are not searched, as in ReflectiveJsonFinder.
     */
    private fun isSearchable(value: Any): Boolean {
        val clazz = value.javaClass
        // Boxed numbers, strings and Class objects are still tested against match; they are only
        // kept out of descent.
        if (clazz.isPrimitive || clazz.isEnum || (clazz.isArray && clazz.componentType.isPrimitive)) return false
        if (value is String || value is Number || value is Boolean || value is Char || value is Class<*>) return false
        // getPackage can return null, and such a class is searched rather than skipped.
        val packageName = clazz.getPackage()?.name ?: return true
        return !(packageName.startsWith("com.mibefen") || packageName.startsWith("p.haeg.w"))
    }
}
