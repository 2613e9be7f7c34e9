/*
 * Gives each owner a fixed key string, so renaming a constant does not change which JSON entry it
 * names.
 */
package com.mibefen.sdk.configuration.model.adnetworks.player

/**
 * Whose player a player config describes; the config name is its key under "player".
 */
enum class PlayerConfigOwner(val configName: String) {
    AD("ad"),
    PREBID("prebid")
}
