/*
 * Wraps java.lang.reflect lookups so that each returns null instead of throwing. Most of them walk
 * a class and its superclasses nearest first, make the member accessible, and then read or call
 * it. ReflectionUtils3 builds its search from getFields, depthFilter and getFieldValue. The other
 * helpers read a single named field or call a single named method.
 */
package p.haeg.mediation

import android.app.Activity
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Field-level reflection: a field by name or by type name, its value, the fields of an object,
 * and a few direct calls (a no-argument method, a static getter, the current activity).
 */
object ReflectionUtils2 {

    /**
     * The field named name in clazz or one of its superclasses, nearest first; null if none.
     */
    @JvmStatic
    fun findField(clazz: Class<*>?, name: String?): Field? {
        // A field in a subclass hides a same-named field in a superclass, so the nearest
        // declaration is returned. A null name matches nothing, and a null clazz returns null at
        // once.
        var current = clazz
        while (current != null) {
            current.declaredFields.firstOrNull { it.name == name }?.let { return it }
            current = current.superclass
        }
        return null
    }

    /**
     * The first field in clazz or its superclasses whose type has the simple name typeName.
     */
    @JvmStatic
    fun findFieldByType(clazz: Class<*>?, typeName: String?): Field? {
        var current = clazz
        while (current != null) {
            // Only the simple name is compared, so types with the same simple name in different
            // packages match alike. Within one class the first declared field of that type wins,
            // and the platform does not define the order of declaredFields.
            current.declaredFields.firstOrNull { it.type.simpleName == typeName }?.let { return it }
            current = current.superclass
        }
        return null
    }

    /**
     * The value of field in obj, or null when either is null or the field cannot be read.
     */
    @JvmStatic
    fun getFieldValue(obj: Any?, field: Field?): Any? {
        if (obj == null || field == null) return null
        return try {
            // Access is opened before the read so private fields can be read. Any failure,
            // including a field that does not belong to obj's class, gives null, which callers
            // cannot tell apart from a stored null.
            field.isAccessible = true
            field.get(obj)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The value of the field named name, declared in obj's class or any superclass, when it is
     * an instance of clazz.
     */
    @JvmStatic
    fun <T> getFieldValue(obj: Any?, name: String?, clazz: Class<in T>): T? {
        // Int.MAX_VALUE as the depth puts no limit on how far up the superclass chain the search
        // goes.
        return getFieldValue(obj, name, Int.MAX_VALUE, clazz)
    }

    /**
     * As above, but the field is looked for only in obj's class and the depth superclasses above
     * it: depth 0 means declared in obj's own class.
     */
    @JvmStatic
    fun <T> getFieldValue(obj: Any?, name: String?, depth: Int, clazz: Class<in T>): T? {
        // Only the nearest field with that name is read. For example, depth 1 looks in obj's class
        // and then its direct superclass, and stops after level 1.
        if (obj == null || name == null) return null
        var current: Class<*>? = obj.javaClass
        var level = 0
        while (current != null && level <= depth) {
            current.declaredFields.firstOrNull { it.name == name }?.let { field ->
                val value = getFieldValue(obj, field)
                // A value not of clazz, or a null value, gives null. The search does not go on to
                // a superclass field of the same name that might hold a matching value.
                @Suppress("UNCHECKED_CAST")
                return if (clazz.isInstance(value)) value as T else null
            }
            current = current.superclass
            level++
        }
        return null
    }

    /**
     * The fields of obj's class (and of its superclasses when includeSuperclasses) that pass
     * filter, made accessible; fields that cannot be opened are left out.
     */
    @JvmStatic
    fun getFields(obj: Any?, includeSuperclasses: Boolean, filter: (Field) -> Boolean): Array<Field> {
        // Subclass fields come before superclass fields. The filter runs before a field is opened,
        // so rejected fields are never made accessible.
        val fields = ArrayList<Field>()
        var current: Class<*>? = obj?.javaClass
        while (current != null) {
            for (field in current.declaredFields) {
                if (!filter(field)) continue
                try {
                    field.isAccessible = true
                    fields.add(field)
                } catch (e: RuntimeException) {
                    // Closed by the platform (module or hidden-API rules): skipped.
                }
            }
            // Without includeSuperclasses the loop ends after obj's own class. A null obj yields
            // an empty array.
            current = if (includeSuperclasses) current.superclass else null
        }
        return fields.toTypedArray()
    }

    /**
     * The fields a search reads at the given depth: synthetic fields never, static fields only
     * on the root object, since below it they lead to objects shared by all ads.
     */
    @JvmStatic
    fun depthFilter(depth: Int): (Field) -> Boolean = { field ->
        !field.isSynthetic && (depth == 0 || !Modifier.isStatic(field.modifiers))
    }

    /**
     * The value of the index-th field declared by obj's class, or null.
     */
    @JvmStatic
    fun getFieldAt(obj: Any?, index: Int): Any? {
        // Only fields declared by obj's own class are counted, and a negative or too-large index
        // gives null.
        val field = obj?.javaClass?.declaredFields?.getOrNull(index) ?: return null
        return getFieldValue(obj, field)
    }

    /**
     * Calls the no-argument method methodName of obj (declared in its class or a superclass) and
     * returns its result, or null when there is none or it throws.
     */
    @JvmStatic
    fun invokeMethod(obj: Any?, methodName: String?): Any? {
        var current: Class<*>? = obj?.javaClass
        while (current != null) {
            // The first no-argument method with that name is called, with the class searched
            // before its superclasses, so an override wins. A method that throws and a method that
            // returns null both give null.
            current.declaredMethods.firstOrNull { it.name == methodName && it.parameterTypes.isEmpty() }?.let { method ->
                return try {
                    method.isAccessible = true
                    method.invoke(obj)
                } catch (e: Exception) {
                    null
                }
            }
            current = current.superclass
        }
        return null
    }

    /**
     * Calls the static no-argument method methodName of packageName.className, typically a
     * singleton getter, and returns its result; null when the class or method is missing.
     */
    @JvmStatic
    fun createInstance(packageName: String?, className: String?, methodName: String?): Any? {
        return try {
            // A null methodName returns null from inside the try. getDeclaredMethod with no
            // parameter types finds only the no-argument form, and only in that class, not in its
            // superclasses.
            val method = Class.forName("$packageName.$className").getDeclaredMethod(methodName ?: return null)
            method.isAccessible = true
            method.invoke(null)
        } catch (e: Exception) {
            null
        } catch (e: LinkageError) {
            null
        }
    }

    /**
     * The resumed activity as recorded by the framework's ActivityThread, or null when it cannot
     * be read.
     */
    @JvmStatic
    fun getCurrentActivity(): Activity? {
        return try {
            // currentActivityThread is a hidden static method of the framework. The whole lookup
            // goes through reflection, and any failure gives null.
            val threadClass = Class.forName("android.app.ActivityThread")
            val thread = threadClass.getMethod("currentActivityThread").invoke(null)
            // mActivities is read as a Map of activity records, and its values are walked in the
            // map's own order.
            val activities = getFieldValue(thread, "mActivities", Map::class.java) ?: return null
            for (record in activities.values) {
                if (record == null) continue
                // paused is read as a boxed Boolean, so a record without that field is skipped
                // rather than treated as not paused. The first record with paused false supplies
                // its activity.
                val paused = getFieldValue(record, "paused", Boolean::class.javaObjectType) ?: continue
                if (!paused) {
                    return getFieldValue(record, "activity", Activity::class.java)
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }
}
