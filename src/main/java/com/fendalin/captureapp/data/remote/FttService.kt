/*
 * Declares Retrofit GET reads and POST upserts for plans and tasks, each sending and returning raw
 * string bodies wrapped in the full Response.
 */
package com.fendalin.captureapp.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface FttService {
    @GET("/plans")
    suspend fun getPlans(): Response<String>

    @GET("/tasks")
    suspend fun getTasks(): Response<String>

    // Upsert endpoints
    @POST("/plans")
    suspend fun upsertPlan(@Body body: String): Response<String>

    @POST("/tasks")
    suspend fun upsertTask(@Body body: String): Response<String>
}
