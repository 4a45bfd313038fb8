/*
 * A failed request as the view models see it: the HTTP code (0 when there was no answer), the
 * message to show, and the API's own error code from the answer's body.
 */
package unnamed

import retrofit2.HttpException

class ResultData(
    private val code: Int = 0,
    private val message: String? = null,
    val apiError: Int = 0,
) {
    fun code(): Int = code

    fun message(): String = message ?: ""

    companion object {
        /** No answer from the server (no network, a timeout) or a failure on this side. */
        fun failure(error: Throwable) = ResultData(message = error.message ?: error.toString())

        /** An answer whose body tells nothing more: its HTTP code and the exception's message. */
        fun unknown(error: Throwable) = ResultData((error as? HttpException)?.code() ?: 0, error.message)
    }
}
