/*
 * Parses one ad format's player section from a config JSON into configs keyed by owner name, and
 * answers lookups by data type and owner. Parsing happens once in the constructor. A lookup falls
 * back to the first stored config when its owner has no entry, and to a default config when
 * nothing matches, so it never returns null.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson
import org.json.JSONObject

open class PlayerConfigHolder(jsonObject: JSONObject?, val adFormat: String?) {

    private var playerConfigs: MutableMap<String, RefPlayerConfigAdNetworksDetails>
            = mutableMapOf()

    init {
        loadPlayerConfigs(jsonObject)
    }

    private fun loadPlayerConfigs(jsonObject: JSONObject?) {
        jsonObject
            ?.optJSONObject(adFormat)
            ?.optJSONObject("player")
            ?.let { playerJson -> 
            try {
                val keysList = playerJson.keys().asSequence().toList()
                // A section whose only key is "base" is one config shared by all owners, stored
                // under "none". For example, {"base":{…}} gives one entry, while
                // {"ad":{…},"player":{…}} gives one entry per key.
                if (keysList.size == 1 && keysList.contains("base")) {
                    playerConfigs["none"] = parseDetails(playerJson)
                    return
                }
                playerJson.keys().forEach { key ->
                    playerConfigs[key] = parseDetails(playerJson.optJSONObject(key))
                }
            } catch (e: Exception) {
                // A parse error stops the loop; entries parsed before it stay in the map.
                EventReporter.reportException(e)
            }
        }
    }

    private fun parseDetails(playerJsonDetails: JSONObject?) : RefPlayerConfigAdNetworksDetails {
        val playerConfig = Gson().fromJson(playerJsonDetails?.toString(),
            RefPlayerConfigAdNetworksDetails::class.java)
        playerConfig?.setup()
        return playerConfig
    }

    fun getPlayerConfig(adDataType: AdDataType) : RefPlayerConfigBase {
        return findPlayerConfig(adDataType, PlayerConfigOwner.AD)
    }

    fun findPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        val playerConfig: RefPlayerConfigBase? = if (playerConfigs.containsKey(playerConfigOwner.configName)) {
            playerConfigs[playerConfigOwner.configName]?.getPlayerConfig(adDataType)
        } else {
            // When the owner has no entry, the first stored config answers, such as the "none"
            // entry from a base-only section.
            playerConfigs.values.firstOrNull()?.getPlayerConfig(adDataType)
        }
        return playerConfig ?: RefPlayerConfigBase()
    }
}
