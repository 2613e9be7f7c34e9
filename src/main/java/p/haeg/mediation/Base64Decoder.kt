/*
 * Turns content into text by its code type: "base64" is decoded as UTF-8, an empty type returns
 * the content unchanged, and any other type, including null, yields null.
 */
package p.haeg.mediation

import android.util.Base64
import java.nio.charset.StandardCharsets

internal object Base64Decoder {

    fun decodeBase64(data: String?): String {
        return String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
    }

    fun decodeContent(codeType: String?, content: String): String? {
        return when (codeType) {
            "base64" -> decodeBase64(content)
            "" -> content
            else -> null
        }
    }
}
