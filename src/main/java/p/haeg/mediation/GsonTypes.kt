/*
 * Both public builders share one cached version check and differ only in how many type arguments
 * they pass. The map variant passes the key type and then the value type.
 */
package p.haeg.mediation

import com.google.gson.internal.GsonBuildConfig
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Builds parameterized types, using $Gson$Types on Gson 2.10.1 and older and TypeToken otherwise.
 */
internal object GsonTypes {

    /**
     * Cached version string. It stays null while the read fails, so the field is read again on
     * each call.
     */
    private var gsonVersion : String? = null

    @JvmStatic
    fun <T, I> getParameterizedType(classDataStructure: Class<T>, valueClass: Class<I>): Type {
        if (isLegacyGson()) {
            return legacyParameterizedType(classDataStructure, valueClass)
        } else {
            return TypeToken.getParameterized(classDataStructure, valueClass).type
        }
    }

    @JvmStatic
    fun <T, K, V> getParameterizedMapType(
        classDataStructure: Class<T>,
        keyClass: Class<K>,
        valueClass: Class<V>
    ): Type {
        if (isLegacyGson()) {
            // keyClass and valueClass are passed in that order, so for a Map raw type the result
            // is Map<K, V>.
            return legacyParameterizedType(classDataStructure, keyClass, valueClass)
        } else {
            return TypeToken.getParameterized(classDataStructure, keyClass, valueClass).type
        }
    }

    /** Gson 2.10.1 and older only: its internal class is reached by name, as newer Gson lacks it. */
    private fun legacyParameterizedType(rawType: Type, vararg typeArguments: Type): Type =
        Class.forName("com.google.gson.internal.\$Gson\$Types")
            .getMethod("newParameterizedTypeWithOwner", Type::class.java, Type::class.java, Array<Type>::class.java)
            .invoke(null, null, rawType, typeArguments) as Type

    fun isLegacyGson(): Boolean {
        if(gsonVersion == null) {
            gsonVersion = AdDataFactory.readStringField(GsonBuildConfig::class.java, "VERSION")
        }
        // Versions are compared as strings with compareTo. "2.10.1" itself gives 0 and counts as
        // legacy. A null version becomes the empty string, which sorts before "2.10.1" and so also
        // takes the legacy path.
        return (gsonVersion ?: "").compareTo("2.10.1") <= 0
    }
}
