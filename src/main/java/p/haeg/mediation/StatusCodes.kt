package p.haeg.mediation

//All internal status codes
interface StatusCodes {
    /**
     * Each implementation carries all three codes together.
     */
    fun getStatusCode(): Int
    fun getErrorCode(): Int
    fun getResultCode(): Int
}
