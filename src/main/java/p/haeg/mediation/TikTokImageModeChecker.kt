/*
 * Accepts only three fixed image mode values, and only when the TTAdConstant class can be loaded.
 */
package p.haeg.mediation

object TikTokImageModeChecker {
    fun isValidImageMode(imageMode: Int): Boolean {
        if (AdUtils.isClassAvailable("com.bytedance.sdk.openadsdk.TTAdConstant")) {
            return imageMode == 5 ||
                    imageMode == 15 ||
                    imageMode == 50
        }
        return false
    }
}
