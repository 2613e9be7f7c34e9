/*
 * Converts UANData records to and from database rows. toContentValues writes each field under a
 * short column key, and fromCursor reads the current cursor row by column position. Both sides
 * rely on the same column order, running from failure reason at 0 to timestamp at 13, so a change
 * to one side must be mirrored in the other.
 */
package p.haeg.mediation

import android.content.ContentValues
import android.database.Cursor
import com.mibefen.sdk.engine.features.uan.UANData
import com.mibefen.sdk.engine.features.uan.UANFailureReason

internal class UanDataMapper : DbEntityConvertor<UANData>() {

    override fun toContentValues(entry: UANData?) = ContentValues().apply {
        // A null entry yields empty ContentValues.
        entry ?: return@apply
        // A null failure reason is stored as an empty string.
        put("fr", entry.getFailureReason()?.toString() ?: "")
        put("me", entry.getMediation().toString())
        put("me_ver", entry.getMediationVersion())
        put("an", entry.getAdNetwork().toString())
        put("an_ver", entry.getAdNetworkVersion())
        put("desc", entry.getDescription())
        put("ah_sr", entry.getAhSDKSupportRange())
        put("i_f", entry.isFreshInstall())
        put("i_d", entry.isInitDone())
        put("c_l", entry.isConfigLoaded())
        put("q", entry.getQuantity())
        put("a_f", entry.getAdFormat())
        put("p_a_f", entry.getPresentationAdFormat())
        put("ts", entry.getTimestamp())
    }

    /**
     * Returns null for a null or empty cursor; the caller must already have moved the cursor onto
     * a row.
     */
    override fun fromCursor(cursor: Cursor?): UANData? = cursor?.takeIf { it.count >= 1 }?.let {
        val failureReason = it.getString(0)
        val mediation = it.getString(1)
        val mediationVer = it.getString(2)
        val adNetwork = it.getString(3)
        val adNetworkVer = it.getString(4)
        val description = it.getString(5)
        val ahSdkSupportRange = it.getString(6)
        // Booleans are stored as integers, and only 1 reads back as true.
        val isFreshInstall = it.getInt(7) == 1
        val isInitDone = it.getInt(8) == 1
        val isConfigLoaded = it.getInt(9) == 1
        val quantity = it.getInt(10)
        val adFormat = it.getInt(11)
        val presentationAdFormat = it.getInt(12)
        val timestamp = it.getLong(13)
        // Mediation and ad network were written as text, so a non-numeric value comes back as -1.
        UANData(
            quantity,
            UANFailureReason.fromString(failureReason),
            description,
            mediation.toIntOrNull() ?: -1,
            mediationVer,
            adNetwork.toIntOrNull() ?: -1,
            adNetworkVer,
            ahSdkSupportRange,
            isFreshInstall,
            isInitDone,
            isConfigLoaded,
            adFormat,
            presentationAdFormat,
            timestamp
        )
    }
}
