package com.mibefen.sdk.engine.features.ltv

import com.google.gson.annotations.SerializedName

/**
 * The period an LTV upload covers, as kept in the preferences under the same keys.
 */
data class LtvMetaData(
    @SerializedName("ltltvd")
    val sessionsSeconds: Int,
    @SerializedName("stltv")
    val periodStartTs: Long,
    @SerializedName("ltltv")
    val lastForegroundTs: Long,
    @SerializedName("th")
    val thresholdMillis: Long
)
