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
    override fun isClassSupported(params: AdCheckParams?): Boolean = false

    /**
     * Always returns true (subclasses must override if needed).
     */
    override fun isSdkInitialize(): Boolean = true

    /**
     * Returns UNKNOWN by default (override to specify).
     */
    override fun getAdType(): IAdType = IAdType.UNKNOWN

    /**
     * Retryability defaults to true.
     */
    override fun isRetryable(): Boolean = true
}
