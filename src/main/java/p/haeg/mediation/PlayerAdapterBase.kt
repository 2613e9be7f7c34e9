package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * Base of the player muters: gives the player settings that the remote config of the muter's
 * network and format holds for its markup kind and owner.
 */
abstract class PlayerAdapterBase(private val params: PlayerParams) {

    /**
     * A config that is not an AdAdapter3 has no player settings, and then the defaults apply.
     */
    fun playerConfig(): RefPlayerConfigBase =
        (AdConfigManager.getDefaultInstance().getAdapter(params.adSdk, params.adFormat) as? AdAdapter3)
            ?.getPlayerConfig(params.adDataType, params.playerConfigOwner)
            ?: RefPlayerConfigBase()
}
