/*
 * Gson model using the same hcpmi and hcpmr keys as HighCpmFeatureFlag, but each maps to a full
 * HighCpmItem.
 */
package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

import com.google.gson.annotations.SerializedName

internal data class HighCpmSdkConfig(
    @SerializedName("hcpmi") val highCpmInterstitial: HighCpmItem?,
    @SerializedName("hcpmr") val highCpmRewarded: HighCpmItem?,
)
