package p.haeg.mediation

/**
 * Base for per-network extractors; defaults report unknown or absent values so subclasses override
 * only what their network provides.
 */
abstract class AdDataExtractor<T> : AdDataHolder<T> {
    abstract fun getCreativeId(): String

    open fun getNetworkDetails(): AdType? = null
    open fun getCreativeDetails(): ScarBiddingRedirectData? = null
    open fun getAdFormatType(): AdDataType = AdDataType.UNKNOWN
    open fun getCreativeType(): CreativeType = CreativeType.UNKNOWN
    open fun getPlacementId(): String? = null
    open fun getAdUnitId(): String? = null
    /**
     * Defaults to an empty string, not null, for callers that expect a value.
     */
    open fun extractCreativeId(objectToSearchIn: Any?): String? = ""
    open fun extractAdObject(adView: Any?): String? = null
    /** Reads the ad's data from its view; extractors that read on demand do nothing here. */
    open fun parseAdView(adView: java.lang.ref.WeakReference<Any?>) {}
    abstract fun clearData()

}
