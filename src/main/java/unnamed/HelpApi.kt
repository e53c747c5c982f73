package unnamed

import com.allafen.model.remote.request.HelpRequestParams
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The help form. The tree names no path for it: help, as the backend stand-in serves it, is this build's choice. */
interface HelpApi {

    @POST("help")
    suspend fun doCall(@Body params: HelpRequestParams): Response<Unit>
}
