/*
 * Keeps a local count of ads that could not be monitored and uploads it in batches. report runs
 * once per failed ad and upserts the row for its key. start prunes old rows on the IO dispatcher,
 * reads the oldest batch, sends it, and deletes that timestamp range once the upload succeeds.
 * Both methods return quietly when DatabaseHelper has no instance.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.features.uan.UANData
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps the ads the SDK could not monitor (UAN) in uan_table, one row per reason, mediation, ad
 * network and format with a count, and uploads them with UanEventsRequest.
 */
internal object AnalyticsReporter {

    /**
     * One mapper serves both directions: it turns rows into UANData when reading and UANData into
     * content values when writing.
     */
    private val mapper = UanDataMapper()

    /**
     * Sends the stored rows when the block list enables analytics ("ana"): rows older than its
     * offline days are dropped first, at most its maximum of ads go out, oldest first, and the sent
     * rows are deleted once the backend has them.
     */
    @JvmStatic
    fun start() {
        if (!AdSdkManager.blockListConfig.isAnalyticsEnabled) return
        val database = DatabaseHelper.instance ?: return
        ScopeManager.getDefaultScope().launch(Dispatchers.IO) {
            // Rows stamped between 0 and now minus the offline days are removed before the batch
            // is read; with 7 offline days, anything older than a week goes.
            val cutoff = System.currentTimeMillis() -
                    TimeUnit.DAYS.toMillis(AdSdkManager.blockListConfig.getMaxOfflineDays().toLong())
            database.delete(
                DbQuery(TableSchema.UAN_TABLE, arrayOf("ts", "ts"), arrayOf("0", cutoff.toString()), DbQuery.Operator.BETWEEN)
            )
            val rows = database.queryList(
                DbQuery(
                    TableSchema.UAN_TABLE,
                    criteria = DbQuery.SortOrder.ASCENDING,
                    dbFlag = "ts",
                    limit = AdSdkManager.blockListConfig.getMaxAnalyticsAds()
                ),
                mapper
            )
            // With nothing stored, no request is built, so an empty upload never reaches the
            // backend.
            if (rows.isEmpty()) return@launch
            EndpointRequests.execute(UanEventsRequest<Any?>(rows)) { result, _, _ ->
                if (result == LoadResult.SUCCESS) {
                    // The sent batch is deleted by its timestamp range, from first to last; this
                    // relies on the rows having been read in ascending ts order.
                    database.delete(
                        DbQuery(
                            TableSchema.UAN_TABLE,
                            arrayOf("ts", "ts"),
                            arrayOf(rows.first().timestamp.toString(), rows.last().timestamp.toString()),
                            DbQuery.Operator.BETWEEN
                        )
                    )
                }
            }
        }
    }

    /**
     * Stores one ad that was not monitored; a row with the same reason, mediation, ad network and
     * format gets its count raised instead. Ids are AdSdk and AdFormat ids, -1 when unknown.
     */
    @JvmStatic
    fun report(
        reason: UANFailureReason,
        description: String,
        adFormat: Int = -1,
        mediationSdk: Int = -1,
        adNetwork: Int = -1
    ) {
        val database = DatabaseHelper.instance ?: return
        // These four columns identify the row for both the lookup and the upsert, so they must
        // stay in the same order as keyValues.
        val key = arrayOf("fr", "me", "an", "a_f")
        val keyValues = arrayOf(reason.toString(), mediationSdk.toString(), adNetwork.toString(), adFormat.toString())
        val stored = database.queryOne(DbQuery(TableSchema.UAN_TABLE, key, keyValues), mapper)
        val mediation = AdSdk.valueFrom(mediationSdk)
        val network = AdSdk.valueFrom(adNetwork)
        // The count is one more than the stored row's, or 1 for a new key; a row stored with
        // quantity 4 is written back with 5.
        val entry = UANData(
            (stored?.quantity ?: 0) + 1,
            reason,
            description,
            mediationSdk,
            AdapterVersionRegistry.getAdapterVersion(mediation),
            adNetwork,
            AdapterVersionRegistry.getAdapterVersion(network),
            AdapterVersionRegistry.getSupportedVersions(network)?.toString() ?: "",
            AdQualitySdkManager.isBlacklistDisabled(),
            AdQualitySdkManager.isInitializing.get(),
            AdSdkManager.sdkConfig.getJson().length() > 0,
            adFormat,
            adFormat,
            System.currentTimeMillis()
        )
        database.upsert(DbQuery(TableSchema.UAN_TABLE, key, keyValues, dm = mapper.toContentValues(entry)))
    }
}
