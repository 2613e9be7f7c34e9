/*
 * Reads private fields of ad objects by reflection. One method checks whether an interstitial ad
 * unit's state reads READY_TO_DISPLAY_PREBID, and the other fetches a string ad unit id.
 */
package p.haeg.mediation

class AdReflectionHelper {
    fun isReadyToDisplayPrebid(ad: Any): Boolean {
        // A missing field makes the chain null, and null.toString() is "null", so the result is
        // false.
        return ReflectionUtils2.findField(ad.javaClass, "interstitialAdUnitState")?.apply {
            isAccessible = true
        }?.get(ad).toString().equals("READY_TO_DISPLAY_PREBID")
    }

    fun getGamAdUnitId(ad: Any): String? {
        return runSafely {
            ReflectionUtils2.findField(ad.javaClass, "gamAdUnitId")!!
                .apply {
                    isAccessible = true
                }
                .get(ad) as? String
        }
    }

    companion object {
        /** The one helper the Prebid adapters share. */
        @JvmField
        val instance = AdReflectionHelper()
    }
}
