/*
 * Holds a cached file's name and the preference keys for its caching time and existence.
 */
package p.haeg.mediation

class CacheFileConfig(
    val fileNameToCache: String,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String
)
