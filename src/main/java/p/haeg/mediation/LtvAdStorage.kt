package p.haeg.mediation

import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.storage.db.entities.DataConvertorLtvAd

object LtvAdStorage {
    private val dataConvertorLtvAd = DataConvertorLtvAd()

    /**
     * Returns every row whose lt is not "0", oldest lt first.
     */
    fun readAll(): List<LtvAd> {
        val query = DbQuery(
            "ltv_table",
            arrayOf("lt"),
            arrayOf("0"),
            DbQuery.Operator.NOT_EQUAL,
            DbQuery.SortOrder.ASCENDING,
            "lt",
            null
        )
        return useDataBase().queryList(query, dataConvertorLtvAd)
    }

    // Saves of one ad run on the IO pool; one at a time, each writes the record as it stands
    // then, so the last save leaves the latest state.
    @Synchronized
    fun save(ltvAd: LtvAd) {
        // Rows are keyed by impression id, so saving the same imp_id again targets the existing
        // row.
        val query = DbQuery(
            "ltv_table",
            arrayOf("iuuid"),
            arrayOf(ltvAd.imp_id),
            dm = dataConvertorLtvAd.toContentValues(ltvAd)
        )
        useDataBase().upsert(query)
    }

    /**
     * Expects ads sorted by load time, as readAll returns them; the first and last timestamps
     * bound the deleted range.
     */
    fun deleteRange(ads: List<LtvAd>) {
        if (ads.isEmpty()) return
        val from = ads[0].ad_loaded_ts
        val to = ads[ads.size - 1].ad_loaded_ts
        val query = DbQuery(
            "ltv_table",
            arrayOf("lt", "lt"),
            arrayOf(from.toString(), to.toString()), DbQuery.Operator.BETWEEN
        )
        useDataBase().delete(query)
    }
}
