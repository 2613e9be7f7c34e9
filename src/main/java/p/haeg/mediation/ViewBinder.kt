package p.haeg.mediation

/**
 * Reads what an ad object holds in its fields, by reflection.
 */
object ViewBinder {

    /**
     * Every http(s) URL string found in obj's fields down to md, in search order; empty when there
     * is none or obj is null.
     */
    @JvmStatic
    fun getUrlsOrEmpty(obj: Any?, md: Int?): List<String> {
        return ReflectionUtils3.getObjectsOrEmpty(String::class.java, obj, md)
            .filter { it.startsWith("http://", true) || it.startsWith("https://", true) }
    }
}
