/*
 * Pulls creative data from a BidMachine ad. loadCreativeData does its work only while creativeId
 * is blank. It records the creative type and id, then, for formats other than banner, looks up
 * markup through AdDataFactory. When that lookup yields nothing, it falls back to
 * parseRenderingConfig, which reads the protobuf rendering configuration by reflection. Markup
 * that starts with an XML declaration sets the render format to VAST. getPlacementId returns the
 * markup and isVast reports the format.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import io.bidmachine.protobuf.AdExtension
import java.lang.ref.WeakReference

internal class BidMachineAdHandler(
    val adFormat: AdFormat,
    val config: AdConfigParser2,
) : AdDataExtractor<Any>() {

    /**
     * Ad markup as HTML/MRAID or VAST XML; null until extracted, and null again after clearData.
     */
    private var markup: String? = null
    /**
     * Stays empty until an id is read; once it is non-blank, later loadCreativeData calls do
     * nothing.
     */
    private var creativeId: String = ""
    private var creativeType: CreativeType = CreativeType.HTML
    /**
     * Starts as MRAID; becomes VAST when the markup begins with "<?xml".
     */
    var renderFormat: AdDataType = AdDataType.MRAID

    private fun detectCreativeType(bidMachineAd: BidMachineAd<*, *, *, *, *, *>) {
        // Only a Video creative format changes the type; any other format, or a missing class,
        // leaves it HTML.
        if (AdUtils.isClassAvailable("io.bidmachine.CreativeFormat")) {
            bidMachineAd.auctionResult?.creativeFormat?.let {
                if (it == CreativeFormat.Video) {
                    creativeType = CreativeType.VIDEO
                }
            }
        }
    }

    fun loadCreativeData(adView: WeakReference<Any?>) {
        if (creativeId.isBlank() && AdUtils.isClassAvailable("io.bidmachine.BidMachineAd")) {
            (adView.get() as? BidMachineAd<*, *, *, *, *, *>)?.let { bidMachineAd ->
                detectCreativeType(bidMachineAd)
                creativeId = bidMachineAd.auctionResult?.creativeId.orEmpty()
                // Banners skip markup extraction, so markup stays null for them.
                if (adFormat != AdFormat.BANNER) {
                    try {
                        // handled is non-null only when the lookup finds a parent map whose value
                        // at config.data.key is a String, because markup?.let yields null
                        // otherwise; a string that is not XML still counts as handled and leaves
                        // renderFormat unchanged.
                        val handled = AdDataFactory.findByKey(
                            ReflectionId.UNCACHEABLE,
                            bidMachineAd,
                            config.data.key,
                            config.data.md
                        )?.parent?.let {
                            markup = (it as? Map<*, *>)?.get(config.data.key) as? String
                            markup?.let { markupValue ->
                                if (markupValue.startsWith("<?xml")) {
                                    renderFormat = AdDataType.VAST
                                }
                            }
                        }
                        // Without markup from the ad data, read it from the rendering configuration
                        if (handled == null) {
                            parseRenderingConfig(bidMachineAd)
                        }
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }
            }
        }
    }

    private fun parseRenderingConfig(bidMachineAd: Any?) {
        try {
            if (
                AdUtils.isClassAvailable("com.explorestack.protobuf.adcom.Ad") &&
                AdUtils.isClassAvailable("io.bidmachine.protobuf.AdExtension")
            ) {
                // Resolves the protobuf Ad inside the BidMachine ad, then the AdExtension inside
                // that Ad, both through ReflectionUtils3.
                val getAd = ReflectionUtils3.resolve(
                    ReflectionId.BID_MACHINE_PROTOBUF_AD,
                    Ad::class.java,
                    bidMachineAd,
                    2
                )

                val getExtension = ReflectionUtils3.resolve(
                    ReflectionId.BID_MACHINE_PROTOBUF_AD_EXTENSION,
                    AdExtension::class.java,
                    getAd,
                    1
                )

                // Every phase is checked, and each phase whose first view component is named
                // "mraid" overwrites markup, so the last match wins; an empty adsList makes get(0)
                // throw, which the catch below logs.
                AdExtension.parseFrom(getExtension?.toByteArray())?.renderingConfiguration?.phasesList?.forEach {
                    it?.adsList?.get(0).takeIf { viewComponent ->
                        viewComponent?.name == "mraid"
                    }?.run {
                        markup = this.source
                    }
                }

                // A "<?xml" prefix selects VAST; any other markup sets MRAID.
                markup?.let {
                    renderFormat = if (it.startsWith("<?xml")) {
                        AdDataType.VAST
                    } else {
                        AdDataType.MRAID
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Returns the ad markup, so it is null for banners and before any load.
     */
    override fun getPlacementId(): String? = markup

    fun releaseResources() {}

    /**
     * Clears only the markup; creativeId, creativeType and renderFormat keep their values.
     */
    override fun clearData() {
        markup = null
    }

    override fun getData(): Void? = null

    override fun getCreativeId(): String = creativeId

    override fun getCreativeType(): CreativeType = creativeType

    fun isVast(): Boolean = renderFormat == AdDataType.VAST


}
