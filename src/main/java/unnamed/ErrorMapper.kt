/*
 * Turns coroutine failures into ResultData and hands them to onError. The mapper is installed as a
 * CoroutineExceptionHandler, so it receives uncaught exceptions, maps them and then calls the
 * callback.
 */
package unnamed

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import retrofit2.HttpException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ErrorMapper(val onError: (ResultData) -> Unit) {
    private val gson by lazy { Gson() }

    val exceptionHandler: CoroutineExceptionHandler = CoroutineErrorHandler()

    private fun mapError(throwable: Throwable): ResultData {
        return try {
            throwable.printStackTrace()
            if (throwable !is HttpException) return ResultData.failure(throwable)
            // If there is no error body, the result is unknown and nothing is parsed.
            val responseBody = throwable.response()?.errorBody()?.string() ?: return ResultData.unknown(throwable)
            // The body is read as EmptyResponse for its message and API error code, and parse
            // failures fall to the catch below.
            val response = gson.fromJson(responseBody, EmptyResponse::class.java)
            ResultData(
                code = throwable.code(),
                message = response.message,
                apiError = response.code
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ResultData.unknown(throwable)
        }
    }

    /**
     * It is inner so it can reach the enclosing mapper's mapError and onError.
     */
    inner class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val error = mapError(exception)

            onError(error)
        }
    }
}
