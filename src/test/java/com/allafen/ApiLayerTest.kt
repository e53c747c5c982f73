/*
 * Tests the repositories against the real ApiClient through ApiResult: parsed data on success, the
 * server's code and message on a failure, and 401 when tokens are missing.
 */
package com.allafen

import com.allafen.model.remote.AuthHeader
import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.AuthRepo
import com.allafen.repo.HomeContentRepo
import com.allafen.util.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.ApiResult
import unnamed.AuthApi
import unnamed.ContentApi

class ApiLayerTest : AppTest() {

    /**
     * The getter builds a new repository on each access.
     */
    private val auth get() = AuthRepo(ApiClient.getClient().create(AuthApi::class.java))

    @Test
    fun successComesBackWithTheParsedModel() = runBlocking {
        val result = auth.checkEmailExistence("ana@example.com").await()
        assertTrue(result is ApiResult.Success)
        assertEquals(true, (result as ApiResult.Success).data.isVerify)
    }

    @Test
    fun serverErrorComesBackWithTheServersMessage() = runBlocking {
        // A wrong password should fail with 401 and a message from the server that is not blank.
        val result = auth.login("ana@example.com", "wrong", "udid", "", "android", "35", "robolectric", "").await()
        assertTrue(result is ApiResult.Error<*>)
        val error = result as ApiResult.Error<*>
        assertEquals(401, error.code)
        assertTrue(error.message!!.isNotBlank())
    }

    @Test
    fun callWithoutTokensGets401() = runBlocking {
        // An empty AuthHeader sends no tokens, so the feed request should be refused with 401.
        val feed = HomeContentRepo(ApiClient.getClient().create(ContentApi::class.java)).fetchFeed(AuthHeader()).await()
        assertEquals(401, (feed as ApiResult.Error<*>).code)
    }
}
