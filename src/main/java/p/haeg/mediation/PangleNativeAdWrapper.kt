/*
 * Wraps a Pangle native ad for tracking. extractCreativeId converts the ad to JSON with
 * PangleNativeDataExtractor and stores it for getData. getCreativeType reads the media type from
 * the live ad on each call.
 */
package p.haeg.mediation

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import java.lang.ref.WeakReference

/**
 * Reads a Pangle native ad for its tracker: its native data as JSON, and whether it is a video.
 */
internal class PangleNativeAdWrapper(nativeAd: PAGNativeAd) : AdDataExtractor<Any>() {

    /**
     * Held weakly so the extractor does not keep the ad alive.
     */
    private val adRef = WeakReference(nativeAd)

    private var data: Any? = null

    /**
     * Reads the given object, or the wrapped ad when none is given; Pangle native data has no
     * creative id, so the id stays empty.
     */
    override fun extractCreativeId(objectToSearchIn: Any?): String? {
        // When no object is given and the reference is cleared, data is set to null, which clears
        // any earlier JSON.
        data = (objectToSearchIn ?: adRef.get())?.let { PangleNativeDataExtractor().toJson(it) }
        return getCreativeId()
    }

    override fun getCreativeId(): String = ""

    override fun getCreativeType(): CreativeType =
        if (adRef.get()?.nativeAdData?.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
            CreativeType.VIDEO
        } else {
            CreativeType.NORMAL
        }

    override fun getData(): Any? = data

    override fun clearData() {
        data = null
        // Once the reference is cleared, getCreativeType gives NORMAL, and a later
        // extractCreativeId with no argument leaves data null.
        adRef.clear()
    }
}
