/*
 * Lists integration check states, each a stage (init, impression or time limit) paired with an
 * outcome (waiting, success or failure), and maps each state to UI resources. iconRes depends only
 * on the outcome and statusText only on the stage. detailText depends on the outcome, except that
 * each waiting state gets its own stage-specific text.
 */
package p.haeg.mediation

import com.mibefen.sdk.R

enum class IntegrationStatus {
    WAITING_INIT,
    WAITING_IMPRESSION,
    WAITING_TIME_LIMIT,
    SUCCESS_INIT,
    SUCCESS_IMPRESSION,
    SUCCESS_TIME_LIMIT,
    FAILURE_INIT,
    FAILURE_IMPRESSION,
    FAILURE_TIME_LIMIT;

    /**
     * For example, WAITING_TIME_LIMIT gives the warning icon and FAILURE_INIT gives the error
     * icon.
     */
    fun iconRes(): Int {
        return when (this) {
            WAITING_INIT,
            WAITING_IMPRESSION,
            WAITING_TIME_LIMIT -> R.drawable.ah_ic_warning
            SUCCESS_INIT,
            SUCCESS_IMPRESSION,
            SUCCESS_TIME_LIMIT -> R.drawable.ah_ic_check
            FAILURE_INIT,
            FAILURE_IMPRESSION,
            FAILURE_TIME_LIMIT -> R.drawable.ah_ic_error
        }
    }

    /**
     * For example, SUCCESS_IMPRESSION and FAILURE_IMPRESSION share the impression-recorded title.
     */
    fun statusText(): AhText {
        return AhText.Resource(
            when (this) {
                WAITING_INIT,
                SUCCESS_INIT,
                FAILURE_INIT -> R.string.ah_integration_status
                WAITING_IMPRESSION,
                SUCCESS_IMPRESSION,
                FAILURE_IMPRESSION -> R.string.ah_impression_recorded
                WAITING_TIME_LIMIT,
                SUCCESS_TIME_LIMIT,
                FAILURE_TIME_LIMIT -> R.string.ah_time_limit_status
            })
    }

    /**
     * Success and failure texts are shared across stages, while each waiting state maps to its own
     * message; because the when is exhaustive, a new constant needs a case here.
     */
    fun detailText(): AhText {
        return AhText.Resource(
            when (this) {
                WAITING_INIT -> R.string.ah_waiting_for_ad_load
                SUCCESS_INIT,
                SUCCESS_IMPRESSION,
                SUCCESS_TIME_LIMIT -> R.string.ah_successful
                FAILURE_INIT,
                FAILURE_IMPRESSION,
                FAILURE_TIME_LIMIT -> R.string.ah_failure
                WAITING_IMPRESSION -> R.string.ah_waiting_for_an_impression
                WAITING_TIME_LIMIT -> R.string.ah_waiting_for_display
            })
    }

}
