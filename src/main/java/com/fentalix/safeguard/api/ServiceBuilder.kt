package com.fentalix.safeguard.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceBuilder {
    /**
     * The server that both the REST API and SocketInstance talk to. A device uses the address
     * below; runs and tests on a development machine point the "safeguard.server" system property
     * at their own server instead.
     */
    val serverUrl: String
        get() = System.getProperty("safeguard.server") ?: "http://203.0.113.10:3000"

    // One Retrofit (and so one HTTP client with its connection pool) serves every call to a server.
    private var retrofit: Retrofit? = null

    @Synchronized
    fun <T> buildService(service: Class<T>): T {
        val baseUrl = "$serverUrl/"
        val current = retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, where the view models set LiveData and navigate.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .also { retrofit = it }
        return current.create(service)
    }
}
