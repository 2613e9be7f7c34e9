/*
 * Shared helpers for the mediation code. Coroutines get one shared exception handler that drops
 * errors, while runSafely logs a throwable and returns null in its place. The two JSON searches
 * walk org.json trees depth first in key order and stop at the first match. urlDecode
 * percent-decodes text but keeps each literal plus sign.
 */
@file:JvmName("AdUtils2")

package p.haeg.mediation

import java.net.URLDecoder

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every uncaught coroutine failure that reaches a context holding this element is swallowed, so
 * nothing is logged or rethrown.
 */
private class ExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Uncaught coroutine exceptions are deliberately ignored.
    }
}

/**
 * A single instance, registered under the standard handler key, so adding it to a context replaces
 * any other handler there.
 */
val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler(CoroutineExceptionHandler)

/**
 * Being inline lets the block return from its caller. Any Throwable, Errors included, is logged
 * and becomes null, so a null result can mean either a failure or a block that returned null.
 */
inline fun <R> runSafely(block: () -> R): R? {
    return try {
        block()
    } catch (t: Throwable) {
        ErrorLogger.logException(t)
        null
    }
}

fun wrapInList(strData: String) = listOf(strData)

fun stringListOf(vararg listOfStrings: String) = listOf(*listOfStrings)

/**
 * Returns the parent of the object that holds the key, not that object. The top-level json's own
 * keys are never checked, and arrays are not entered. For {"a":{"t":1}} with "t", the result is
 * the outer object.
 */
fun findObjectWithKey(json: JSONObject?, targetKey: String?): JSONObject? {
    if (json == null || targetKey == null) {
        return null
    }

    for (key in json.keys()) {
        val value = json.get(key)
        if (value is JSONObject) {
            if (value.has(targetKey)) {
                return json
            } else {
                val foundInNested = findObjectWithKey(value, targetKey)
                if (foundInNested != null) {
                    return foundInNested
                }
            }
        }
    }

    return null
}

fun <T : Any> findValueByKey(json: JSONObject?, targetKey: String): T? {
    if (json == null || targetKey.isEmpty()) {
        return null
    }

    // Keys at the current level win over nested ones, so for {"t":1,"x":{"t":2}} the result is 1.
    if (json.has(targetKey)) {
        // The cast is unchecked, so a wrong T only fails where the caller uses the value.
        @Suppress("UNCHECKED_CAST")
        return json.get(targetKey) as T
    }

    for (key in json.keys()) {
        val value = json.get(key)

        if (value is JSONObject) {
            val found = findValueByKey<T>(value, targetKey)
            if (found != null) return found
        }
        else if (value is JSONArray) {
            // Only objects directly inside an array are searched; an array nested in an array is
            // skipped.
            for (i in 0 until value.length()) {
                val item = value.get(i)
                if (item is JSONObject) {
                    val found = findValueByKey<T>(item, targetKey)
                    if (found != null) return found
                }
            }
        }
    }

    return null
}

fun urlDecode(str: String?): String? {
    return if (str == null) {
        null
    } else if (str.contains('%') || str.contains('+')) {
        try {
            // Pluses become %2B so the decoder keeps them instead of turning them into spaces. For
            // example, "a+b%20c" decodes to "a+b c".
            val safeStr = str.replace("+", "%2B")
            URLDecoder.decode(safeStr, "UTF-8")
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            str
        }
    } else {
        str
    }
}
