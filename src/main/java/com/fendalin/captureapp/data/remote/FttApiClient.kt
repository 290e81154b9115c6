/*
 * Builds a Retrofit service over OkHttp on first use and exposes fetches and pushes of plans and
 * tasks, each returning the raw response body as a Result<String>. Every call goes through
 * safeCall, so callers get HTTP errors and thrown exceptions back as failures instead of
 * exceptions.
 */
package com.fendalin.captureapp.data.remote

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

open class FttApiClient(
    private val baseUrl: String,
    private val token: String? = null
) {
    private val service: FttService by lazy {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .apply {
                // A null or blank token adds no interceptor, so requests go out without an
                // Authorization header.
                if (!token.isNullOrBlank()) {
                    addInterceptor { chain ->
                        val req = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer $token")
                            .build()
                        chain.proceed(req)
                    }
                }
            }
            .build()

        // The service paths start with a slash, so they resolve from the host root of baseUrl, and
        // the scalars converter passes bodies through as plain strings.
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(client)
            .build()
            .create(FttService::class.java)
    }

    suspend fun fetchPlans(): Result<String> = safeCall { service.getPlans() }

    suspend fun fetchTasks(): Result<String> = safeCall { service.getTasks() }

    suspend fun pushPlan(planJson: String): Result<String> = safeCall { service.upsertPlan(planJson) }

    suspend fun pushTask(taskJson: String): Result<String> = safeCall { service.upsertTask(taskJson) }

    /**
     * A 2xx response with a null body succeeds with an empty string, and a 500 becomes a failure
     * whose message reads "HTTP 500".
     */
    private suspend inline fun safeCall(block: () -> Response<String>): Result<String> {
        return try {
            val resp = block()
            if (resp.isSuccessful) Result.success(resp.body().orEmpty())
            else Result.failure(Exception("HTTP ${resp.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
