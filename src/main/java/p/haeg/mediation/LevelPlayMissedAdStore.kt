/*
 * Reads and writes missed-ad records in levelplay_table, matched on the ad_format column, using
 * one shared converter between database rows and LevelPlayMissedAdData.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.storage.db.entities.DataConvertorLevelPlayMissedAd

object LevelPlayMissedAdStore {
    private val converter = DataConvertorLevelPlayMissedAd()
    fun loadMissedAd(
        adFormat: AdFormat
    ): LevelPlayMissedAdData? {
        // Any exception during the query is swallowed and returns null, so callers cannot tell a
        // failed read from a missing record.
        return try {
            val dbQuery = DbQuery(
                tableName = "levelplay_table",
                columnName = arrayOf("ad_format"),
                columnValue = arrayOf(adFormat.id.toString()),
                operator = DbQuery.Operator.EQUAL,
                criteria = null,
                dbFlag = null,
                limit = 1
            )

            useDataBase()
                .queryOne(dbQuery, converter)
        } catch (e: Exception) {
            null
        }
    }

    fun saveMissedAd(levelPlayMissedAdData: LevelPlayMissedAdData) {
        // upsert inserts or replaces the converted record under the ad_format key; exceptions from
        // it are not caught and reach the caller.
        val dbQuery = DbQuery(
            tableName = "levelplay_table",
            columnName = arrayOf("ad_format"),
            columnValue = arrayOf(levelPlayMissedAdData.adFormat.toString()),
            dm = converter.toContentValues(levelPlayMissedAdData)
        )
        useDataBase().upsert(dbQuery)
    }

}
