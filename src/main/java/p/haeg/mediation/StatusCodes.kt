package p.haeg.mediation

//All internal status codes
internal interface StatusCodes {
    /**
     * Each implementation carries all three codes together.
     */
    val statusCode: Int
    val errorCode: Int
    val resultCode: Int
}
