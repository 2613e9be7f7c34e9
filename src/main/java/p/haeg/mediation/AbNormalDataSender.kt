/*
 * Uploads stored abnormal-ad records in batches on a background coroutine and deletes each batch
 * once the endpoint reports success; clearOlderThan purges old records on its own coroutine. Both
 * paths share one lazily created handler. Each loop pass fetches a pair whose first value says
 * whether another pass should follow and whose second value is the batch.
 */
package p.haeg.mediation

import com.mibefen.sdk.network.endpoints.AbnormalAdEndpoint
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AbNormalDataSender {

    /**
     * Created on first use by either public method, so the handler is never built unless sending
     * or clearing is requested.
     */
    private val abNormalDataHandler by lazy {
        createHandler()
    }

    /**
     * Sends abnormal ad data to the network endpoint.
     *
     * @param dispatcher Coroutine dispatcher.
     */
    fun sendAbNormalAds(dispatcher: CoroutineDispatcher) {
        ScopeManager.getDefaultScope().launch(dispatcher) {
            var canContinue = true
            while (isActive && canContinue) {
                val data = abNormalDataHandler.fetchAbNormalAdsToSend()
                // An empty batch ends the loop at once, even if the handler asked for another
                // pass.
                if (data.second.isEmpty()) break
                // The handler's flag decides whether to loop again, but a FAILURE response later
                // resets it to true.
                canContinue = data.first
                EndpointRequests.execute(AbnormalAdEndpoint(data.second)) { responseValue, error, isLastResponse ->
                    when (responseValue) {
                        // Records are removed only after a confirmed upload, so failed batches
                        // stay stored for a later send.
                        LoadResult.SUCCESS -> abNormalDataHandler.deleteAds(data.second)
                        LoadResult.FAILURE -> canContinue = true
                        // Cancels the launched coroutine, so the isActive check stops the loop.
                        LoadResult.FAILURE_AND_STOP -> cancel()
                        else-> {}
                    }
                }
            }
        }
    }

    /**
     * Hands the given timestamp to the abnormal data handler.
     *
     * @param timeBefore Timestamp.
     * @param dispatcher Coroutine dispatcher, default is IO.
     */
    fun clearOlderThan(
        timeBefore: Long, dispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        ScopeManager.getDefaultScope().launch(dispatcher) {
            abNormalDataHandler.deleteAdsOlderThan(timeBefore)
        }
    }
}
