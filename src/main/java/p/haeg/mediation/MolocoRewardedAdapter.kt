/*
 * Reads a Moloco ad's markup once in bindAd and sorts it as VAST, MRAID or UNKNOWN. The markup is
 * then exposed through getAdUnitId for VAST and getPlacementId for MRAID, and getCreativeType maps
 * VAST to VIDEO and MRAID to HTML. clearData resets both fields, which allows bindAd to read
 * again.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * Reads the markup of one Moloco ad: a bid payload is the markup itself, otherwise the markup is
 * the value found under the configured key in the ad object. VAST markup is told from MRAID by
 * its XML or VAST opening.
 */
class MolocoRewardedAdapter(
    private val config: PlayerConfig?,
    private val reflectionId: ReflectionId
) : AdDataExtractor<Any>() {

    private var markup: String? = null
    private var formatType = AdDataType.UNKNOWN

    /**
     * Reads the ad once; later calls keep the first markup found.
     */
    fun bindAd(adRef: WeakReference<Any?>) {
        // Any earlier markup, even blank text, blocks a new read until clearData.
        if (markup != null) return
        val ad = adRef.get() ?: return
        // A String ad is taken whole. Otherwise, when the config has a data section, the value
        // under its key is searched within its md depth; with no config the markup is null.
        markup = ad as? String ?: config?.data?.let {
            AdDataFactory.findByKey(reflectionId, ad, it.key, it.md)?.value
        }
        // Leading whitespace is ignored. Text opening with the XML declaration, or with the VAST
        // tag in any letter case, is VAST; blank text is UNKNOWN; anything else is MRAID.
        formatType = markup?.trimStart()?.let {
            when {
                it.isEmpty() -> AdDataType.UNKNOWN
                it.startsWith("<?xml") || it.startsWith("<VAST", true) -> AdDataType.VAST
                else -> AdDataType.MRAID
            }
        } ?: AdDataType.UNKNOWN
    }

    override fun getAdFormatType(): AdDataType = formatType

    override fun getCreativeType(): CreativeType = when (formatType) {
        AdDataType.VAST -> CreativeType.VIDEO
        AdDataType.MRAID -> CreativeType.HTML
        else -> CreativeType.UNKNOWN
    }

    /** The VAST markup, for a VAST ad. */
    override fun getAdUnitId(): String? = markup.takeIf { formatType == AdDataType.VAST }

    /** The MRAID markup, for an MRAID ad. */
    override fun getPlacementId(): String? = markup.takeIf { formatType == AdDataType.MRAID }

    /** Moloco markup carries no creative id that is read here. */
    override fun getCreativeId(): String = ""

    override fun getData(): Any? = markup

    override fun clearData() {
        markup = null
        formatType = AdDataType.UNKNOWN
    }
}
