/*
 * Extracts verdict data from an OpenWrap ad by finding its POBBid through reflection.
 * setAdReference, or extractCreativeId as a fallback, locates the bid. The other getters then
 * derive the data type, markup, creative id and session id from it, each empty or null while no
 * bid is known. clearData drops both the bid and the ad reference.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.pubmatic.sdk.openwrap.core.POBBid
import java.lang.ref.WeakReference

/**
 * Reads the winning bid of an OpenWrap ad: its creative markup tells which handler the ad needs
 * (VAST, MRAID or other markup), and it gives the ad's creative id. The bid is looked up in the
 * ad with the depth of the format's "w_b_r" config.
 */
class AdDataRequest(private val adFormat: AdFormat) : AdDataExtractor<Any>() {

    private var adRef: WeakReference<Any?> = WeakReference(null)
    private var bid: POBBid? = null

    /**
     * Holds the ad weakly and looks its winning bid up at once.
     */
    fun setAdReference(adReference: WeakReference<Any?>) {
        adRef = adReference
        bid = findBid(adReference.get())
    }

    fun getAdDataType(): AdDataType = getAdFormatType()

    override fun getAdFormatType(): AdDataType {
        val creative = bid?.creative ?: return AdDataType.UNKNOWN
        return when {
            // VAST is checked first, ignoring case, so VAST markup that mentions mraid.js still
            // counts as VAST.
            creative.contains("<VAST", ignoreCase = true) -> AdDataType.VAST
            creative.contains("mraid.js", ignoreCase = true) -> AdDataType.MRAID
            // Plain HTML markup has no type of its own here.
            else -> AdDataType.UNKNOWN
        }
    }

    override fun getData(): Any? = bid?.creative

    override fun getCreativeId(): String = bid?.creativeId ?: ""

    /** The winning bid's id. */
    override fun getAdSessionId(): String? = bid?.id

    /**
     * A bid not found at setAdReference is looked for again in the given object (the loaded view).
     */
    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        if (bid == null) {
            // The given object is searched first; when it is null, the held ad is searched again,
            // if it is still reachable.
            bid = findBid(objectToSearchIn ?: adRef.get())
        }
        return getCreativeId()
    }

    override fun clearData() {
        bid = null
        adRef.clear()
    }

    private fun findBid(ad: Any?): POBBid? {
        // Returns null without any reflection when the OpenWrap bid class is not on the classpath,
        // so POBBid is only touched when it exists.
        if (ad == null || !AdUtils.isClassAvailable("com.pubmatic.sdk.openwrap.core.POBBid")) return null
        // The search depth comes from this format's OPEN_WRAP_DFP config; a missing config passes
        // a null depth.
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.OPEN_WRAP_DFP, adFormat) as? AdConfigParser
        return ReflectionUtils3.resolve(POBBid::class.java, ad, config?.details?.md)
    }
}
