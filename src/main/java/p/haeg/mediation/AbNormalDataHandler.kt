/*
 * Database access for abnormal-ad rows. fetchAbNormalAdsToSend reads the oldest batch by
 * last_seen, deleteAds removes rows by guuid after they are sent, and deleteAdsOlderThan prunes
 * rows by age. A caller can repeat fetch, upload and delete while the returned flag stays true.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.features.abnormalads.AggAbNormalAd

/**
 * Reads and prunes the rows of abnormal_ad_table.
 */
class AbNormalDataHandler(private val mapper: AbNormalAdMapper) {

    /**
     * The oldest rows, at most one batch of them; the flag tells whether the batch was full, so
     * more rows may wait.
     */
    fun fetchAbNormalAdsToSend(): Pair<Boolean, List<AggAbNormalAd>> {
        // The batch size comes from the block-list config, so it can change between calls.
        val batchSize = AdSdkManager.blockListConfig.getMaxAnalyticsAds()
        val query = DbQuery(
            TableSchema.ABNORMAL_AD_TABLE,
            criteria = DbQuery.SortOrder.ASCENDING,
            dbFlag = "last_seen",
            limit = batchSize
        )
        val ads = useDataBase().queryList(query, mapper)
        // A full batch sets the flag: with a batch size of 50, 50 rows give true and 49 give
        // false. If exactly 50 rows remain, the flag is still true, so one more fetch returns an
        // empty list.
        return Pair(ads.size >= batchSize, ads)
    }

    fun deleteAds(ads: List<AggAbNormalAd>) {
        ads.forEach { ad ->
            val gUuid = ad.gUuid ?: return@forEach
            // Each ad is deleted with its own query, so n ads cost n deletes.
            useDataBase().delete(DbQuery(TableSchema.ABNORMAL_AD_TABLE, arrayOf("guuid"), arrayOf(gUuid)))
        }
    }

    /**
     * Removes the rows last seen at or before the given time.
     */
    fun deleteAdsOlderThan(timeBefore: Long) {
        // The lower bound of 0 makes the range cover every non-negative timestamp up to the
        // cutoff.
        val query = DbQuery(
            TableSchema.ABNORMAL_AD_TABLE,
            arrayOf("last_seen", "last_seen"),
            arrayOf("0", timeBefore.toString()),
            DbQuery.Operator.BETWEEN
        )
        useDataBase().delete(query)
    }
}

fun createHandler(): AbNormalDataHandler = AbNormalDataHandler(AbNormalAdMapper())
