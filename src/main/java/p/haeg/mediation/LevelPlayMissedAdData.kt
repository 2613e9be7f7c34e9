/*
 * Mutable record of loaded and missed ad counts, missed instance names and collection times, with
 * the ad format stored as its numeric id.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat

data class LevelPlayMissedAdData(
        var adFormat: Int = AdFormat.INTERSTITIAL.id,
        var totalLoadedAdCounter: Int = 0,
        var missedAdCounter: Int = 0,
        var initialDataCollectionTime: Long = 0L,
        var timeOfDataCollection: Long = 0L,
        var missedAdInstanceNameList: MutableList<String> = mutableListOf(),
        var lastSyncedData: String = ""
)
