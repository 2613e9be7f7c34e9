package p.haeg.mediation

import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.MibeFen
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds

internal object MuteHelper {

    /**
     * Checks the SDK configuration flags that decide whether [muteAllSdks] mutes the ad SDKs.
     */
    fun isAdsAllowed(): Boolean {
        val configuration: AHSdkConfiguration? = AdQualitySdkManager.configuration
        // True only when muting is enabled and either the SDK configuration is enabled or partial
        // mute is set. For example, enabled=false, partial=true and mute=true gives true.
        return (configuration?.isEnabled == true ||
                AdSdkManager.isFlagEnabled("partialMute")) &&
                AdSdkManager.isFlagEnabled("mute")
    }

    /**
     * Mute Google Ads SDK if available on the classpath.
     */
    fun muteGoogleAds() {
        try {
            // Checking the class first skips Google Ads when it is not a dependency, instead of
            // failing at the call.
            if (AdUtils.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
                MobileAds.setAppMuted(true)
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Mute AppLovin SDK if available on the classpath.
     */
    fun muteAppLovinAds() {
        try {
            if (AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk") &&
                AdUtils.isClassAvailable("com.applovin.sdk.AppLovinSdkSettings")
            ) {
                // Both AppLovin classes must be present. Errors are ignored so that one SDK
                // failing never stops the others from being muted.
                AppLovinSdk.getInstance(MibeFen.getContext()).settings.isMuted = true
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Mute all supported ad SDKs if ads are allowed.
     */
    fun muteAllSdks() {
        // Nothing is muted unless isAdsAllowed holds. Google is muted before AppLovin.
        if (!isAdsAllowed()) return
        muteGoogleAds()
        muteAppLovinAds()
    }
}
