/*
 * Gson model whose only field, JSON key e, is a nullable enabled flag.
 */
package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

import com.google.gson.annotations.SerializedName

internal data class HighCpmSettingInfo(
    @SerializedName("e") val enabled: Boolean?,
)
