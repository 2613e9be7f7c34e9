/*
 * Describes the AdMost SDK to the base info class; version comes from the AdMost singleton,
 * availability from a class lookup.
 */
package p.haeg.mediation

import admost.sdk.base.AdMost

import com.mibefen.sdk.engine.AdSdk

internal class AdMostAdapter : BaseSdkInfo() {

    override val adSdk: AdSdk = AdSdk.ADMOST

    override fun getVersion(): String =
        AdMost.getInstance().version

    override fun isAvailable(): Boolean =
        AdUtils.classExists("admost.sdk.base.AdMost_")


}
