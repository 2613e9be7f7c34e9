/*
 * Identifies one ad instance by its AdSdk, AdFormat and AdType so it can key lookups. The uuid and
 * the always-null placement and adContainer take no part in equality or hashing.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.UUID

class AdInstanceKey {

    var adSdk: AdSdk? = null
    lateinit var adFormat: AdFormat
    var uuid: UUID? = null
    var adInfo: AdType? = null
    val placement: String?
        get() = null
    val adContainer: ViewGroup?
        get() = null

    override fun equals(other: Any?): Boolean {
        if (other is AdInstanceKey) {
            // Keys match only when they hold the very same adSdk, adFormat and adInfo objects;
            // equal-but-distinct objects do not count. adFormat must be set before equals or
            // hashCode, since it is lateinit.
            return adSdk === other.adSdk && adFormat === other.adFormat && adInfo === other.adInfo
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        var result = 31 + (adSdk?.hashCode() ?: 0)
        result = 31 * result + adFormat.hashCode()
        result = 31 * result + (adInfo.hashCode() ?: 0)
        return result
    }

    /** Lookups by UUID no longer find this key. */
    fun stopTracking() {
        uuid = null
    }

    /** Drops what the key holds of the ad. */
    fun release() {
        adSdk = null
        adInfo = null
    }
}
