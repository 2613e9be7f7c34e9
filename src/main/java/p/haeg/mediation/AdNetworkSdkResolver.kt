/*
 * Maps an ad network name to an AdSdk value: a direct AdSdk.valueFrom match wins, and only a NONE
 * result falls back to a small table of legacy names.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

object AdNetworkSdkResolver {
    fun resolveSdk(adNetworkName: String): AdSdk {
        val sdk = AdSdk.valueFrom(adNetworkName)
        return if (sdk == AdSdk.NONE) {
            mapLegacySdk(adNetworkName)
        } else {
            sdk
        }
    }

    fun getActivityNames(): List<String> = arrayListOf(
        "com.ironsource.sdk.controller.ControllerActivity",
        "com.ironsource.sdk.controller.OpenUrlActivity",
    )

    /**
     * Any name other than the two listed yields NONE, so resolveSdk can still return NONE.
     */
    fun mapLegacySdk(adNetworkName: String): AdSdk = when (adNetworkName) {
        "crosspromotion" -> AdSdk.IRONSOURCE
        "unityads" -> AdSdk.UNITY
        else -> AdSdk.NONE
    }
}
