/*
 * Reads a rewarded ad's creative id by reflectively finding a JSON object inside the ad and taking
 * info.metadata.raw_ad_creative_id. The id is kept in a field that getCreativeId returns. The
 * creative type follows a video flag held here. getData returns a cached string that clearData
 * resets to null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import kotlin.text.isBlank

internal class AdCreativeIdReader(
    private val reflectionId: ReflectionId,
    private val config: RewardedJsonWrapper,
) : AdDataExtractor<Any?>() {

    private var cachedData: String? = null

    private var video: Boolean = false

    private var creativeId: String = ""

    override fun getData(): String? {
        return cachedData
    }

    override fun getCreativeType(): CreativeType =
        if (video) CreativeType.VIDEO else CreativeType.NORMAL

    fun onCleared() {
        // Do Nothing
    }

    override fun extractCreativeId(adView: Any?): String? {
        adView?.let { ad ->
            if (creativeId.isBlank() || cachedData == null) {
                ReflectiveJsonFinder.findJsonObjectCached(
                    reflectionId,
                    ad,
                    config.adConfig.me,
                    config.adConfig.keys,
                    config.adConfig.getActualMd(AdSdk.ADCOLONY, AdFormat.REWARDED),
                )?.optJSONObject("info")
                    ?.optJSONObject("metadata")
                    ?.let {
                        // When the key is missing an empty string is stored, so the next call
                        // searches again.
                        creativeId = it.optString("raw_ad_creative_id", "")
                    }
            }
        }
        return creativeId
    }

    override fun getNetworkDetails(): Nothing? {
        return null
    }

    override fun getCreativeId() = creativeId

    override fun clearData() {
        cachedData = null
    }
}
