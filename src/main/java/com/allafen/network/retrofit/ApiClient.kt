/*
 * Process-wide holder of Retrofit instances and an OkHttpClient, each built on its first read
 * through Kotlin's lazy delegate, which is synchronized by default. getClient returns the
 * Moshi-based instance. That instance uses a custom call adapter factory, delivers callbacks on
 * the main looper and retries failed connections. The Gson-based instance logs full bodies, while
 * the Moshi one's logger is set to NONE. The third client sets TLS from the platform's default
 * trust managers and uses 120-second read and connect timeouts.
 */
package com.allafen.network.retrofit

import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.logging.HttpLoggingInterceptor
import android.os.Handler
import android.os.Looper

import unnamed.CallAdapterFactory
import com.allafen.network.ServerAddress
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
  /**
   * Gson-converting instance, created only when something first reads this property.
   */
  private val retrofit: Retrofit by lazy { buildRetrofit() }

  val retrofitMoshi: Retrofit by lazy { buildRetrofitMoshi() }

  private val unsafeOkHttpClient: OkHttpClient by lazy { buildUnsafeClient() }

  @JvmStatic
  fun getClient(): Retrofit = retrofitMoshi

  private fun buildRetrofit(): Retrofit {
    val logging = HttpLoggingInterceptor()
    // The BODY level logs headers plus full request and response bodies.
    logging.setLevel(HttpLoggingInterceptor.Level.BODY)

    val httpClient = OkHttpClient.Builder()
    httpClient.connectTimeout(60, TimeUnit.SECONDS)
    httpClient.readTimeout(60, TimeUnit.SECONDS)
    httpClient.writeTimeout(60, TimeUnit.SECONDS)

    // add logging as last interceptor
    httpClient.addInterceptor(logging)
    return Retrofit.Builder()
      .baseUrl(ServerAddress.resolve("https://service.example/api/"))
      .addConverterFactory(GsonConverterFactory.create())
      .client(httpClient.build())
      .build()
  }

  private fun buildRetrofitMoshi(): Retrofit {
    val logging = HttpLoggingInterceptor()
    // The NONE level makes this interceptor log nothing.
    logging.setLevel(HttpLoggingInterceptor.Level.NONE)

    // add logging as last interceptor
    val httpClient =
      OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addInterceptor(logging)

    return Retrofit.Builder()
      .baseUrl(ServerAddress.resolve("https://service.example/api/"))
      .addCallAdapterFactory(CallAdapterFactory())
      .addConverterFactory(MoshiConverterFactory.create())
      // Calls' callbacks on the main thread, which Retrofit picks by itself only on the device's VM.
      .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
      .client(httpClient.build())
      .build()
  }

  private fun buildUnsafeClient(): OkHttpClient {
    return try {
      // Use the platform's default trust managers
      val trustManagerFactory: TrustManagerFactory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
      // Passing a null KeyStore makes the factory use the platform's default trust store.
      trustManagerFactory.init(null as KeyStore?)
      val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers

      // Key managers are null in the init call below, so no client certificate is offered.
      val sslContext: SSLContext = SSLContext.getInstance("SSL")
      sslContext.init(null, trustManagers, SecureRandom())
      val sslSocketFactory: SSLSocketFactory = sslContext.getSocketFactory()
      val builder = OkHttpClient.Builder()
      // Only the first trust manager is passed; the cast throws if the platform returns another
      // type.
      builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
      builder.readTimeout(120, TimeUnit.SECONDS)
      builder.connectTimeout(120, TimeUnit.SECONDS)
      builder.build()
    } catch (e: Exception) {
      // Any setup failure is rethrown unchecked, so reading the lazy property fails, and a later
      // read tries again.
      throw RuntimeException(e)
    }
  }
}
