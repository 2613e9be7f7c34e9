/*
 * Declares one getter for a JSON object, which implementers may return as null.
 */
package p.haeg.mediation

import org.json.JSONObject

interface JsonSource {
    fun getJson(): JSONObject?
}
