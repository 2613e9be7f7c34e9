package p.haeg.mediation

/**
 * Abstract default implementation for {@link AdAdapter2}.
 */
abstract class DefaultAdPolicy : AdAdapter2 {
    /**
     * Returns false by default.
     *
     * @param params The parameters to check.
     * @return Always false.
     */
    override fun isParamsSupported(params: AdRequestPayload?): Boolean = false

    /**
     * Always returns true (subclasses must override if needed).
     */
    fun isSdkInitialize(): Boolean = true

    /**
     * Returns UNKNOWN by default (override to specify).
     */
    override fun getAdType(): AdType? = AdType.UNKNOWN

    /**
     * Retryability defaults to true.
     */
    fun isRetryable(): Boolean = true
}
