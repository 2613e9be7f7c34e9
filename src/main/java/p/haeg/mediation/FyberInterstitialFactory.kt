package p.haeg.mediation

/**
 * Builds the Fyber interstitial handler. Fyber full screen ads are checked as VAST, so the VAST
 * controller watches them; it reports the ad as not verified when no VAST content is found.
 */
class FyberInterstitialFactory : AdFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdNetworkHandler = FyberInterstitial(adNetworkParams)
}
