/*
 * The config is fetched once, when the manager is built, so a config that changes later is not
 * seen. Each getter casts the config to the type that holds its part.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk

/**
 * Gives a Prebid handler the Prebid config of its ad's format: the player settings, the "prebid"
 * section and the WebView depth. A config of a kind that lacks a part gives the default of that
 * part; after release every part is the default.
 */
class PlayerConfigManager(adNetworkParams: AdNetworkParams) {

    /**
     * Typed as Any because the config may be of any kind; it is null after release.
     */
    private var config: Any? =
        AdConfigManager.getDefaultInstance().getAdapter(AdSdk.PREBID, adNetworkParams.mediatorExtraData.adFormat)

    fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase =
        (config as? AdAdapter3)?.getPlayerConfig(adDataType, playerConfigOwner) ?: RefPlayerConfigBase()

    /**
     * AdParams() is returned when the config is not an AdAdapter3 or has been released.
     */
    fun getAdParams(): AdParams = (config as? AdAdapter3)?.getAdParams() ?: AdParams()

    /**
     * The "wv" details of the format's section, or null when the config has none.
     */
    fun getWebViewDetails(): RefGenericConfigAdNetworksDetails? = (config as? AdJsonConfig)?.getWebViewDetails()

    fun release() {
        config = null
    }
}
