/*
 * Wraps each Retrofit call whose declared type is ApiResult. get checks the declared type and
 * builds a ResultCallAdapter. The adapter tells Retrofit to parse 2xx bodies as the success type
 * and wraps every call in a ResultCall. Both the async and sync paths of ResultCall report
 * Response.success holding an ApiResult, so a suspend caller never sees an exception. The error
 * converter picked in get is shared by every call that adapter wraps.
 */
package unnamed

import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.response.ServerErrorMessages
import com.allafen.util.setAuthHeader
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets the API interfaces' suspend funs return [ApiResult]: a 2xx body becomes [ApiResult.Success] (no body:
 * [ApiResult.EmptySuccess]), an HTTP error the error variant with its body parsed as E, an IOException
 * [ApiResult.NetworkError], anything else [ApiResult.UnexpectedResponse]. Other return types are left to Retrofit.
 * A 2xx reply that opens a session (an access-token header: log-in, SSO, code) stores its auth header.
 */
class CallAdapterFactory : CallAdapter.Factory() {

    /**
     * A suspend fun reaches the factory as Call<T>. For ApiResult<UserDataResponse,
     * ServerErrorMessages>, successType is UserDataResponse and the converter reads
     * ServerErrorMessages. Returning null passes other types on.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != ApiResult::class.java || resultType !is ParameterizedType) return null
        val successType = getParameterUpperBound(0, resultType)
        // The error converter is resolved once here, not per response.
        val errorConverter = retrofit.nextResponseBodyConverter<Any>(null, getParameterUpperBound(1, resultType), annotations)
        return ResultCallAdapter(successType, errorConverter)
    }

    private class ResultCallAdapter(
        private val successType: Type,
        private val errorConverter: Converter<ResponseBody, Any>
    ) : CallAdapter<Any, Call<ApiResult<Any, Any>>> {
        /**
         * Retrofit's body converter parses a 2xx body as this success type, not as ApiResult.
         */
        override fun responseType(): Type = successType
        override fun adapt(call: Call<Any>): Call<ApiResult<Any, Any>> = ResultCall(call, errorConverter)
    }

    private class ResultCall(
        private val delegate: Call<Any>,
        private val errorConverter: Converter<ResponseBody, Any>
    ) : Call<ApiResult<Any, Any>> {

        /**
         * Failures are also delivered through onResponse, so the outer callback's onFailure is
         * never called.
         */
        override fun enqueue(callback: Callback<ApiResult<Any, Any>>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    callback.onResponse(this@ResultCall, Response.success(toResult(response)))
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    callback.onResponse(this@ResultCall, Response.success(toResult(t)))
                }
            })
        }

        /**
         * Any throwable from execute, not only an IOException, is turned into a result.
         */
        override fun execute(): Response<ApiResult<Any, Any>> = Response.success(
            try {
                toResult(delegate.execute())
            } catch (t: Throwable) {
                toResult(t)
            }
        )

        private fun toResult(response: Response<Any>): ApiResult<Any, Any> {
            if (response.isSuccessful) {
                val h = response.headers()
                // Only a present access-token triggers storing. The client, uid and Content-Type
                // values may each be null.
                h["access-token"]?.let { setAuthHeader(AuthHeader(h["client"], h["uid"], it, h["Content-Type"])) }
                // A 2xx reply with no body, such as a 204, has a null body and gives EmptySuccess.
                val body = response.body() ?: return ApiResult.EmptySuccess()
                return ApiResult.Success(body)
            }
            val data = try {
                // A zero-length body skips conversion, and an unknown length (-1) is still
                // converted. A converter failure leaves data null instead of throwing.
                response.errorBody()?.let { if (it.contentLength() == 0L) null else errorConverter.convert(it) }
            } catch (e: Exception) {
                null
            }
            // The message is the first server error string, else the HTTP status message.
            val message = (data as? ServerErrorMessages)?.errors?.firstOrNull() ?: response.message()
            return ApiResult.ServerError(response.code(), data, message)
        }

        private fun toResult(t: Throwable): ApiResult<Any, Any> =
            if (t is IOException) ApiResult.NetworkError(t) else ApiResult.UnexpectedResponse(t)

        /**
         * The clone wraps a fresh copy of the delegate, so it can run again with the same
         * converter.
         */
        override fun clone(): Call<ApiResult<Any, Any>> = ResultCall(delegate.clone(), errorConverter)
        override fun isExecuted() = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled() = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
