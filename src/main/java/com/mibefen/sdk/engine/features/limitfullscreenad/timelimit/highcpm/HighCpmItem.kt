/*
 * Gson model for one ad format's high-CPM entry, read from short JSON keys into a currency,
 * network id list, threshold value and a nullable enabled flag.
 */
package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

import com.google.gson.annotations.SerializedName

internal data class HighCpmItem(
    @SerializedName("cur") val currency: String? = "USD",
    @SerializedName("n") val networks: List<Int>?,
    @SerializedName("cpm_v") val highCpmLimit: Double,
    @SerializedName("e") val enabled: Boolean?
)
