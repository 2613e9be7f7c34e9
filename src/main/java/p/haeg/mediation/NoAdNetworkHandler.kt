/*
 * A fallback AdFactory. create wraps the params in a handler that reports the mediator's network
 * SDK, a fixed UNKNOWN result and DO_NOT_WAIT verification.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult

/**
 * Builds the handler for a network that has no analysis of its own: the ad's callbacks still
 * reach the event bus through BaseAdWrapper, and its result stays UNKNOWN.
 */
class NoAdNetworkHandler : AdFactory {

    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler = Handler(adNetworkParams)

    private class Handler(adNetworkParams: AdNetworkParams) : BaseAdWrapper(adNetworkParams, null) {
        // Reports the network that served the ad, taken from the mediator's extras rather than
        // from a fixed SDK.
        override fun getAdSdk(): AdSdk = adNetworkParams.mediatorExtraData.adNetworkSdk

        override fun getAdResult(): AdResult = AdResult(AdStateResult.UNKNOWN)

        override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT
    }
}
