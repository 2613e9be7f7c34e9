/*
 * Builds AdAnalysisParameters from loose ad fields and converts them into an AdIncidentInfo for
 * incident reporting.
 */
@file:JvmName("AdAnalysisKt")

package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters

/**
 * A null mediation unit id becomes an empty string, while the other nullable ids, content and
 * extra data are passed through unchanged.
 */
fun createAdAnalysisParameters(
    adFormat: AdFormat,
    adObject: Any,
    adContent: String?,
    mediationUnitId: String?,
    adNetworkUnitId: String?,
    mediationCid: String?,
    adNetworkCid: String?,
    extraData: Map<String, Any?>?,
    adNetworkSdk: AdSdk
) = AdAnalysisParameters(
    adObject,
    adFormat,
    adNetworkSdk,
    mediationUnitId ?: "",
    adNetworkUnitId,
    adContent,
    mediationCid,
    adNetworkCid,
    extraData
)

/**
 * Copies five fields: the ad object, format, network SDK, mediation unit id and network creative
 * id. Content, extra data, the network unit id and the mediation creative id are dropped.
 */
fun AdAnalysisParameters.toAdIncidentInfo(): AdIncidentInfo {
    val adIncidentInfo = AdIncidentInfo()
    adIncidentInfo.view = adObject
    adIncidentInfo.adFormat = adFormat
    adIncidentInfo.adNetwork = adNetworkSdk
    adIncidentInfo.unitId = mediationUnitId
    adIncidentInfo.creativeId = adNetworkCid
    return adIncidentInfo
}
