/*
 * Models click-threshold settings parsed by Gson, with interstitial ("cti") and rewarded ("ctr")
 * entries. The feature-flag form holds one setting per ad format, while the SDK-config form holds
 * a list of click groups. Parsed fields are nullable, so missing keys arrive as null.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import com.google.gson.annotations.SerializedName

class ClickThresholdData {
    data class ClickThresholdFeatureFlag(
        @SerializedName("cti")
        val clickThresholdInterstitial: ClickThresholdSettingInfo?,
        @SerializedName("ctr")
        val clickThresholdRewarded: ClickThresholdSettingInfo?,
    )

    data class ClickThresholdSettingInfo(
        @SerializedName("mc")
        val minClicks: Int?,
        @SerializedName("mdt")
        val minDisplayTime: Int?,

        @SerializedName("e")
        val enabled: Boolean?,
        @SerializedName("usan")
        val unsupportedAdNetworks: List<Int>?,
    )

    data class ClickThresholdSdkConfig(
        @SerializedName("cti")
        val clickThresholdInterstitial: ClickThresholdGroups?,
        @SerializedName("ctr")
        val clickThresholdRewarded: ClickThresholdGroups?,
    )

    data class ClickThresholdGroups(
        @SerializedName("c")
        val clicksGroups: List<ClickThresholdGroupsItem>?,

        @SerializedName("e")
        val enabled: Boolean?,
    )

    /**
     * Each group pairs a click count with network ids and a minimum display time.
     */
    data class ClickThresholdGroupsItem(
        @SerializedName("noc")
        val numberOfUserClicks: Int?,
        @SerializedName("n")
        val networks: List<Int>?,
        @SerializedName("mdt")
        val minDisplayTime: Int?
    )

    /**
     * Unlike the parsed models, these values are non-null. The transient counter is skipped by
     * Gson, starts at 0 and can change after parsing.
     */
    data class ClickThresholdItem(
        @SerializedName("noc")
        val numberOfUserClicks: Int,
        @SerializedName("mdt")
        val minDisplayTime: Int,

        @Transient
        var actualNumberOfClicks: Int = 0,
    )
}
