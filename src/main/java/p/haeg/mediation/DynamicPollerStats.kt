package p.haeg.mediation

// Data class to hold the polling duration statistics
data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf()
) {
    // Records a duration and drops the oldest one once the configured limit is exceeded
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // The limit is read on every add, so a lowered limit trims only one entry per call.
        if (polling_durations.size > AdConfigManager.getDefaultInstance().getMaxStatsCount()) {
            polling_durations.removeFirst()
        }
    }

    fun getAverageDuration(defaultDuration: Long): Long {
        return if (polling_durations.isEmpty()) {
            defaultDuration
        } else {
            // Returns the standard deviation rather than the mean; an empty list yields the
            // default instead.
            SdkUtils.calculateStandardDeviation(polling_durations)
        }
    }
}
