package com.eltetor.mobileAdsSdk.internal

import com.google.gson.Gson

/**
 * Reads the ad server's init answer. A field that the answer leaves out keeps its default.
 */
object ResponseParser {
    data class InitResponse(
        val success: Boolean = false,
        val connectTimeout: Int = 15000,
        val readTimeout: Int = 15000,
        val writeTimeout: Int = 15000,
        val logLevel: LogLevel = LogLevel.INFO
    )

    private val gson = Gson()

    fun parse(json: String): InitResponse = gson.fromJson(json, InitResponse::class.java)
}
