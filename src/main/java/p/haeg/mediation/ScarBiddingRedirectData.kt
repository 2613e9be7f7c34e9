/*
 * Holds an adapter name and raw tag, with a one-shot redirect flag that starts true and is cleared
 * by the first consume.
 */
package p.haeg.mediation

data class ScarBiddingRedirectData(
    val adapterName: String? = null,
    var rawTag: String? = null,
) {
    var redirectPending: Boolean = true

    fun hasRawTag(): Boolean = !rawTag.isNullOrBlank()

    fun consumeRedirectPending(): Boolean {
        val shouldRedirect = redirectPending
        if (shouldRedirect) {
            redirectPending = false
        }
        return shouldRedirect
    }

    fun clearRawTag() {
        rawTag = null
    }
}
