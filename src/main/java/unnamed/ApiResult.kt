package unnamed

import java.io.IOException

/**
 * The one result of a backend call, returned by the Retrofit API interfaces through [CallAdapterFactory].
 * S is the body of a 2xx reply, E the parsed body of an HTTP error reply.
 *
 * Callers check the same outcome under several names; each name is a class here, and the instance that
 * [CallAdapterFactory] returns is of the innermost class, so it is all of them at once:
 * an HTTP error is a [ServerError], so also a [Failure], an [ApiError] and an [Error];
 * an empty 2xx reply is an [EmptySuccess], so also an [Empty];
 * anything else that went wrong is an [UnexpectedResponse], so also an [UnknownError] and an [UnexpectedError].
 */
abstract class ApiResult<out S, out E> {

    /** A 2xx reply with a body. */
    class Success<out S>(val data: S) : ApiResult<S, Nothing>() {
        val body: S get() = data
        val value: S get() = data
        override fun toString() = "Success($data)"
    }

    /** A 2xx reply without a body. */
    open class Empty : ApiResult<Nothing, Nothing>()
    class EmptySuccess : Empty() {
        override fun toString() = "EmptySuccess"
    }

    /** An HTTP error reply: its code, its parsed body (null when it could not be parsed) and the body's first message. */
    open class Error<out E>(val code: Int, val data: E?, val message: String?) : ApiResult<Nothing, E>() {
        val errors: E? get() = data
        override fun toString() = "Error($code, $data)"
    }
    open class ApiError<out E>(code: Int, data: E?, message: String?) : Error<E>(code, data, message)
    open class Failure<out E>(code: Int, data: E?, message: String?) : ApiError<E>(code, data, message)
    class ServerError<out E>(code: Int, data: E?, message: String?) : Failure<E>(code, data, message)

    /** The server could not be reached, or the connection broke. */
    class NetworkError(val error: IOException) : ApiResult<Nothing, Nothing>() {
        override fun toString() = "NetworkError($error)"
    }

    /** Anything else: a body that could not be read, or another exception. */
    open class UnexpectedError(val error: Throwable?) : ApiResult<Nothing, Nothing>()
    open class UnknownError(error: Throwable?) : UnexpectedError(error)
    class UnexpectedResponse(error: Throwable?) : UnknownError(error) {
        override fun toString() = "UnexpectedResponse($error)"
    }
    class Timeout(error: Throwable?) : UnexpectedError(error)

    /** A request still running. */
    class Loading : ApiResult<Nothing, Nothing>()
}
