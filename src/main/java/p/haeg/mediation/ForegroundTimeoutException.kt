package p.haeg.mediation

import java.util.concurrent.CancellationException

/**
 * Cancels a time-limit wait because the ad activity left the foreground: the wait is paused, not
 * finished, and resumes with the time left when the activity is back.
 */
class ForegroundTimeoutException : CancellationException("Ad activity left the foreground")
