package p.haeg.mediation

import com.pubmatic.sdk.openwrap.core.POBBidEvent

object AdFormatChecker {
    fun isWinningBid(ad: Any?): Boolean {
        val className = "com.pubmatic.sdk.openwrap.core.POBBidEvent"
        var isWinningBid = false

        // Checks that the class can be loaded before the cast refers to POBBidEvent; if it can't,
        // the result stays false.
        if (AdUtils.isClassAvailable(className)) {
            // A null ad, an ad of another type, or a null bid all give false.
            isWinningBid = (ad as? POBBidEvent)?.bid?.hasWon() == true
        }
        return isWinningBid
    }
}
