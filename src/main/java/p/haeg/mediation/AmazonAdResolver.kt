/*
 * Under MAX, extracts an Amazon DTBAdResponse from the loaded ad by reflection, and under any
 * other mediator returns the loaded ad. It always builds an AmazonBannerAdapter and provides no
 * handle.
 */
package p.haeg.mediation

import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.AdSdk

class AmazonAdResolver(private val params: AdNetworkParams) : AdNetworkAdapter() {

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> {
                resolveAmazonResponse()
            }

            else -> {
                adNetworkParams.loadedAd
            }
        }
    }

    /**
     * Set from the constructor argument during construction, so getAdObject can read it later.
     */
    override val adNetworkParams: AdNetworkParams = params


    override fun createAdapter() = AmazonBannerAdapter(adNetworkParams)

    override fun createHandle(): Nothing? = null

    private fun resolveAmazonResponse(): DTBAdResponse? {
        // Returns null when the Amazon SDK class is missing at runtime, avoiding reflection on an
        // absent type.
        return if (AdUtils.isClassAvailable("com.amazon.device.ads.DTBAdResponse")) {
            ReflectionUtils3.resolve(
                ReflectionId.UNCACHEABLE,
                DTBAdResponse::class.java,
                adNetworkParams.loadedAd,
                2

            )
        } else null
    }
}
