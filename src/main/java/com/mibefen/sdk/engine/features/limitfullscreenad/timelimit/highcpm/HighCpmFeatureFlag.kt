/*
 * Gson model holding the enabled switches for interstitial (key hcpmi) and rewarded (key hcpmr)
 * ads; either entry may be null.
 */
package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

import com.google.gson.annotations.SerializedName

internal data class HighCpmFeatureFlag(
    @SerializedName("hcpmi") val highCpmInterstitial: HighCpmSettingInfo?,
    @SerializedName("hcpmr") val highCpmRewarded: HighCpmSettingInfo?
)
