/*
 * Stateless helpers for WebView availability, dotted version comparison, integer standard
 * deviation, Play Store links and a Base64 shape check.
 */
package p.haeg.mediation

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.CookieManager

import kotlin.math.sqrt

internal object SdkUtils {

    /**
     * Any failure, such as the package not being installed, reports the package as disabled.
     */
    private fun Context.isPackageEnabled(packageName: String): Boolean = try {
        // Android 13 and later take the flags-object overload; earlier releases use the int-flags
        // one.
        val pkg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            packageManager.getPackageInfo(
                packageName,
                0
            )
        }
        pkg.applicationInfo.enabled
    } catch (ignore: Throwable) {
        false
    }

    fun isWebViewAvailable(context: Context): Boolean {
        // Tries two WebView package names, then falls back to whether CookieManager can be
        // obtained; true if any of the three succeeds.
        return context.isPackageEnabled("com.google.android.webview") || context.isPackageEnabled("com.android.webview") || runCatching { CookieManager.getInstance() }.isSuccess
    }

    fun compareVersions(firstVersion: String, secondVersion: String): Int {
        if (firstVersion == secondVersion) return 0
        val versionParts = firstVersion.split(".")
        val checkParts = secondVersion.split(".")
        // Only the shared prefix is compared part by part as integers, so "1.10" vs "1.9" gives 1;
        // on a tie the longer version wins, so "1.2.0" vs "1.2" gives 1. Parts must be numeric,
        // since toInt throws NumberFormatException otherwise.
        val maxLength = minOf(versionParts.size, checkParts.size)

        for (i in 0 until maxLength) {
            val versionPart = versionParts[i].toInt()
            val checkPart = checkParts[i].toInt()
            if (versionPart > checkPart) return 1
            if (versionPart < checkPart) return -1
        }

        return when {
            versionParts.size > checkParts.size -> 1
            versionParts.size < checkParts.size -> -1
            else -> 0
        }
    }

    fun calculateStandardDeviation(listOfNumbers: List<Long>): Long {
        if (listOfNumbers.isEmpty()) return 0
        // Population deviation, dividing by n: 2, 4, 4, 4, 5, 5, 7, 9 has mean 5 and variance 4,
        // giving 2; any fraction is truncated by toLong.
        val average = listOfNumbers.sum().toDouble() / listOfNumbers.size
        val variance = listOfNumbers.asSequence().map { x -> (x - average) * (x - average) }.average()
        return sqrt(variance).toLong()
    }

    fun buildPlayStoreUrl(applicationId: String?): String {
        return "https://play.google.com/store/apps/details?id=$applicationId"
    }

    fun isBase64(data: String?): Boolean {
        if (data == null) return false
        val base64Pattern =
            "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
        // Needs a length divisible by four and only standard-alphabet characters with at most two
        // trailing '=' pads: "abcd" and "ab==" pass, "abc" fails the length test.
        return data.length % 4 == 0 && base64Pattern.toRegex().matches(data)
    }

}
