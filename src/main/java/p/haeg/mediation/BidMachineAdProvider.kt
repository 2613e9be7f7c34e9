/*
 * Returns the BidMachine ad object found inside a given ad by reflection, or null when the
 * BidMachine library is not on the classpath.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd

object BidMachineAdProvider {

    fun wrapBidMachineAd(adFormat: AdFormat, ad: Any?): Any? {
        // Check if the BidMachine ad class is available
        if (!AdUtils.isClassAvailable("io.bidmachine.BidMachineAd")) {
            return null
        }

        // A missing or differently typed BidMachine config yields a null md, which is still passed
        // on to the lookup.
        val config = AdConfigManager.getDefaultInstance().getAdapter(AdSdk.BID_MACHINE, adFormat) as? AdConfigParser2
        val md = config?.obj?.md
        val bidMachineAdObject = ReflectionUtils3.resolve(
            ReflectionId.BID_MACHINE_AD_OBJECT,
            BidMachineAd::class.java,
            ad,
            md
        )

        return bidMachineAdObject
    }
}
