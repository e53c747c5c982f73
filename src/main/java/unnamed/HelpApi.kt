package unnamed

import com.allafen.model.remote.request.HelpRequestParams
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The help form. The tree names no path for it: help_requests is this build's choice. */
interface HelpApi {

    @POST("help_requests")
    suspend fun doCall(@Body params: HelpRequestParams): Response<Unit>
}
