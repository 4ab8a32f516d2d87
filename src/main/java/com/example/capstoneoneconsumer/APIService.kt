/*
 * Declares the server endpoints the app posts to, plus one shared handler for calls that throw.
 * Each endpoint takes a request body the caller has already built, and returns the raw Retrofit
 * Response wrapping a decoded JSON type. Because every method is a suspend function, callers must
 * run it inside a coroutine, and they can pass logCallFailure to that launch.
 */
package com.example.capstoneoneconsumer

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every endpoint is a POST under "mobile/", resolved against the base URL Retrofit is built with.
 * Returning Response rather than the bare body means a non-2xx status does not throw, so callers
 * must check isSuccessful themselves.
 */
interface APIService {

    @POST("mobile/signup")
    suspend fun signup(@Body requestBody: RequestBody) : Response<LoginJSON>

    @POST("mobile/login")
    suspend fun login(@Body requestBody: RequestBody) : Response<LoginJSON>

    @POST("mobile/address")
    suspend fun address(@Body requestBody: RequestBody) : Response<AddressJSON>

    @POST("mobile/cancel")
    suspend fun cancel(@Body requestBody: RequestBody) : Response<OrderJSON>

    @POST("mobile/email")
    suspend fun email(@Body requestBody: RequestBody) : Response<StatusJSON>

    @POST("mobile/forgot")
    suspend fun forgot(@Body requestBody: RequestBody) : Response<LoginJSON>

    /**
     * items, notifications, orders and transactions decode into lists, so the server must answer
     * these four with a JSON array rather than an object.
     */
    @POST("mobile/items")
    suspend fun items(@Body requestBody: RequestBody) : Response<List<ItemsJSON>>

    @POST("mobile/mobile")
    suspend fun mobile(@Body requestBody: RequestBody) : Response<StatusJSON>

    @POST("mobile/notification")
    suspend fun notification(@Body requestBody: RequestBody) : Response<NotificationJSON>

    @POST("mobile/notifications")
    suspend fun notifications(@Body requestBody: RequestBody) : Response<List<NotificationJSON>>

    @POST("mobile/order")
    suspend fun order(@Body requestBody: RequestBody) : Response<OrderJSON>

    @POST("mobile/orders")
    suspend fun orders(@Body requestBody: RequestBody) : Response<List<OrdersJSON>>

    @POST("mobile/password")
    suspend fun password(@Body requestBody: RequestBody) : Response<StatusJSON>

    @POST("mobile/transactions")
    suspend fun transactions(@Body requestBody: RequestBody) : Response<List<TransactionsJSON>>
}

/**
 * Handed to each call's launch: a call that throws (no network, a timeout, a successful reply with no body) is logged
 * as a failed reply is, instead of crashing the app.
 */
val logCallFailure = CoroutineExceptionHandler { _, exception -> Log.e("RETROFIT_ERROR", exception.toString()) }
